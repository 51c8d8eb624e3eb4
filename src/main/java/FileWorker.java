/*
 * Reads a file's bytes and writes JSON text. loadByteArray first tries the file as a ZIP archive
 * and returns the contents of its first entry. If no entry is found or the stream raises
 * ZipException, it falls back to the file's raw bytes.
 */
import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.zip.ZipException;
import java.util.zip.ZipInputStream;

public class FileWorker {


    public static byte[] loadByteArray(File file) throws IOException {
        byte[] buffer;
        try (ZipInputStream zipIS = new ZipInputStream(new FileInputStream(file))) {
            // No first entry means the data is not read as an archive; the exception routes it to
            // the raw-read fallback below.
            if(zipIS.getNextEntry() == null) {
                zipIS.close();
                throw new NoSuchElementException();
            }
            System.out.println("The file is a zip archive...");
            // read() returns -1 at the end of the current entry, so only the first entry is
            // collected, one boxed byte at a time, and then copied into an array of exactly that
            // size.
            List<Byte> _buffer = new ArrayList<>();
            while (true) {
                int value = zipIS.read();
                if(value < 0){
                    buffer = new byte[_buffer.size()];
                    for (int i = 0; i < buffer.length; i++){
                        buffer[i] = _buffer.get(i);
                    }
                    zipIS.close();
                    break;
                }
                // The cast keeps the low eight bits, so a read value of 200 is stored as -56.
                _buffer.add((byte) value);
            }
        }
        catch (NoSuchElementException | ZipException e){
            System.out.println("The file is not a zip archive...");
            // The long file length is cast to int, so the file must fit within int range.
            buffer = new byte[(int) file.length()];
            try (BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file))) {
                bis.read(buffer);
            }
        }
        System.out.println("Bytes from the file were loaded correctly.");
        return buffer;
    }


    /**
     * Returns true only if writing and closing succeed; an IOException is printed, not thrown.
     * The JSON is written as UTF-8.
     */
    public static boolean saveJson(File file, String json){
        boolean retValue = false;
        try (FileWriter fw = new FileWriter(file, StandardCharsets.UTF_8);
             BufferedWriter bw = new BufferedWriter(fw)) {
            bw.write(json);
            bw.flush();
            bw.close();
            retValue = true;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return retValue;
    }



}
