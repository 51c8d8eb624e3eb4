/*
 * Performs one conversion off the JavaFX thread. run loads the input bytes through FileWorker, and
 * convert feeds them to pelvetro_2 and turns the first resulting content into pretty-printed JSON,
 * which is saved to the output file. Outcomes are shown through Report, which queues its dialogs
 * on the FX thread. The handled paths end by calling main.convertIsComplete, so the window's
 * button is enabled again.
 */
import java.io.File;
import java.io.IOException;
import java.util.List;

import pelvetro.content;
import pelvetro.pelvetro_2;

import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.ObjectWriter;

public class Converter extends Thread {

    private Deserializer main;
    private File input;
    private File output;

    public Converter(Deserializer main, File inputFile, File outputFile) {
        this.main = main;
        this.input = inputFile;
        this.output = outputFile;
    }


    @Override
    public void run() {
        super.run();
        try {

            // A null result from convert means deserialization failed, and it takes the same error
            // branch as a failed save.
            String json = convert(FileWorker.loadByteArray(input));
            String title = "Ulo\u017een\u00ed JSON";
            if (json != null && FileWorker.saveJson(output, json)) {
                System.out.println("The JSON file was saved correctly.");
                Report.info(title, null, "Ulo\u017een\u00ed JSON souboru prob\u011bhlo v po\u0159\u00e1dku.");
            }
            else {
                System.out.println("There was an error saving the JSON file.");
                Report.error(title, null, "P\u0159i ukl\u00e1d\u00e1n\u00ed JSON souboru nastala chyba.");
            }


        } catch(IOException e){
            System.out.println("There was an error loading the file.");
            e.printStackTrace();
            Report.error("Na\u010d\u00edt\u00e1n\u00ed souboru", null, "P\u0159i na\u010d\u00edt\u00e1n\u00ed souboru do\u0161lo k chyb\u011b.");
        }

        // Also reached after the load-error catch, so a missing or unreadable input still
        // re-enables the button.
        main.convertIsComplete();
    }

    private String convert(byte[] buffer) {
        try {

            System.out.println("Deserialization begins.");

            pelvetro_2 deserializer = new pelvetro_2(buffer);

            List<content> contents = deserializer.getContent();

            ObjectWriter ow = (new ObjectMapper()).writer().withDefaultPrettyPrinter();
            // Only the first list element is written, so the list must be non-empty for get(0) to
            // succeed.
            String json = ow.writeValueAsString(contents.get(0));

            System.out.println("Task completed.");
            return json;

        }
        catch (IOException e) {
            System.out.println("An error occurred while processing!");
            e.printStackTrace();
        }
        return null;
    }



}
