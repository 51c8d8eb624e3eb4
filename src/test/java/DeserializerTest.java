/*
 * Tests the Deserializer window by driving it from the test thread. The toolkit starts once and
 * each test opens a fresh stage. Every read or change of a node goes through fx, which runs it on
 * the FX thread and waits for the result. Native file dialogs are found and answered with xdotool.
 * Conversions run as Converter threads that are joined. Dialogs they leave open are read and
 * closed, so the next lookup finds only new ones.
 */
import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.stream.Collectors;
import java.util.zip.*;

import javafx.application.Platform;
import javafx.scene.control.*;
import javafx.stage.Stage;
import javafx.stage.Window;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as a user does, on a display (Xvfb); the file dialogs are answered with
 * xdotool.
 */
public class DeserializerTest {

    /**
     * The fields cover an int, a char, a String, an int array, an enum constant, a nested object
     * and a collection, and the conversion test looks for each of them in the JSON.
     */
    static class Sample implements Serializable {
        int number = 42;
        char letter = 'x';
        String text = "hello";
        int[] values = {7, 8};
        TimeUnit unit = TimeUnit.SECONDS;
        Sample next;
        ArrayList<String> list = new ArrayList<>(List.of("listed"));
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Deserializer app;
    private Stage stage;

    @BeforeClass
    public static void startToolkit() {
        Platform.startup(() -> {});
        // Keeps the FX runtime alive when a test's stage closes, so the next test can open
        // another.
        Platform.setImplicitExit(false);
    }

    @Before
    public void openWindow() throws Exception {
        app = new Deserializer();
        // The stage must be created on the FX thread, so init and start run inside fx.
        fx(() -> {
            app.init();
            stage = new Stage();
            app.start(stage);
            return null;
        });
    }

    @After
    public void closeWindow() {
        Platform.runLater(stage::close);
    }

    private static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        // The 20-second limit turns a stuck FX thread into a TimeoutException; an exception from
        // the task comes back as ExecutionException.
        return future.get(20, TimeUnit.SECONDS);
    }

    private List<Labeled> nodes(String selector) throws Exception {
        // Nodes come back in scene-graph order, and the tests rely on the indexes; every match
        // must be a Labeled or the cast fails.
        return fx(() -> stage.getScene().getRoot().lookupAll(selector).stream().map(n -> (Labeled) n).collect(Collectors.toList()));
    }

    private static DialogPane dialog() {
        return Window.getWindows().stream().filter(w -> w.getScene().getRoot() instanceof DialogPane)
                .map(w -> (DialogPane) w.getScene().getRoot()).findFirst().get();
    }

    /** The text of the dialog a finished Converter left open, which is then closed. */
    private static String dialogText() throws Exception {
        return fx(() -> {
            DialogPane pane = dialog();
            // The dialog is hidden before its text is returned, so a later dialog lookup cannot
            // find this one again.
            pane.getScene().getWindow().hide();
            return pane.getContentText();
        });
    }

    private File convert(File input) throws Exception {
        File output = new File(folder.getRoot(), input.getName() + ".json");
        Converter converter = new Converter(app, input, output);
        converter.start();
        converter.join();
        // The convert button must be enabled again once the converter thread has ended.
        assertFalse(fx(app.convert::isDisabled));
        return output;
    }

    private static String run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).start();
        // Only standard output is read, to its end, and then trimmed.
        return new String(p.getInputStream().readAllBytes()).trim();
    }

    /** The open file dialog: the only visible window of this program that has no title. */
    private static String fileDialog() throws Exception {
        for (String window : run("xdotool", "search", "--onlyvisible", "--class", "^java$").split("\n"))
            if (!window.isEmpty() && run("xdotool", "getwindowname", window).isEmpty())
                return window;
        // The empty string means no file dialog is open.
        return "";
    }

    /** Presses a file button and answers its dialog with a path, or cancels it when path is null. */
    private void choose(int button, String path) throws Exception {
        Button b = (Button) nodes(".button").get(button);
        // The press is only queued: its handler waits on the file dialog, so waiting for it here
        // would block until the dialog is answered.
        Platform.runLater(b::fire);
        String window = "";
        // Polls up to 40 times, 250 ms apart, so a dialog has 10 seconds to appear.
        for (int i = 0; i < 40 && window.isEmpty(); i++) {
            Thread.sleep(250);
            window = fileDialog();
        }
        run("xdotool", "windowfocus", "--sync", window, "type", path == null ? "" : path);
        // The key is pressed again every 500 ms, up to 20 times, until no untitled window is left.
        for (int i = 0; i < 20 && !fileDialog().isEmpty(); i++) {
            Thread.sleep(500);
            run("xdotool", "key", path == null ? "Escape" : "Return");
        }
        // An empty FX task runs after the events already queued, so the handler's label changes
        // are done before the caller checks them.
        fx(() -> null);
    }

    @Test
    public void windowShowsLabelsAndButtons() throws Exception {
        assertEquals("Java object universal deserializer", stage.getTitle());
        List<String> labels = nodes(".label").stream().map(Labeled::getText).collect(Collectors.toList());
        // Both file labels start with the same placeholder text.
        assertEquals(2, labels.stream().filter(l -> l.contains("Je\u0161t\u011b nebyl vybr\u00e1n")).count());
        assertEquals(List.of("Vstupn\u00ed soubor", "V\u00fdstupn\u00ed soubor", "P\u0159ev\u00e9st"),
                nodes(".button").stream().map(Labeled::getText).collect(Collectors.toList()));
        assertTrue(app.convert.isDisabled());
    }

    @Test
    public void chosenFilesAreShownAndEnableConvert() throws Exception {
        // The input file exists but is empty, while the output is only a path that the dialog
        // accepts as a new name.
        String input = folder.newFile("in.data").getPath();
        String output = folder.getRoot() + "/out.json";
        choose(0, input);
        // Label 1 shows the chosen input and label 3 the chosen output.
        Labeled inputLabel = nodes(".label").get(1);
        assertEquals(input, inputLabel.getText());
        assertTrue(inputLabel.getStyle().contains("bold"));
        // Converting stays disabled until both files are chosen.
        assertTrue(app.convert.isDisabled());
        choose(1, output);
        assertEquals(output, nodes(".label").get(3).getText());
        assertFalse(app.convert.isDisabled());
        // Cancelling the dialog keeps the earlier choice.
        choose(0, null);
        assertEquals(input, inputLabel.getText());
    }

    @Test
    public void convertsPlainAndZippedStreamsToJson() throws Exception {
        Sample sample = new Sample();
        // The second sample's next is null, so the stream holds one nested object, which the
        // "next" check depends on.
        sample.next = new Sample();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(sample);
        File plain = folder.newFile("plain.data");
        Files.write(plain.toPath(), bytes.toByteArray());
        File zip = folder.newFile("zipped.zip");
        // The zip holds the same stream bytes in a single entry, and its JSON must equal that of
        // the plain file.
        try (ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(zip.toPath()))) {
            out.putNextEntry(new ZipEntry("data"));
            out.write(bytes.toByteArray());
        }

        String json = Files.readString(convert(plain).toPath());
        assertEquals("Ulo\u017een\u00ed JSON souboru prob\u011bhlo v po\u0159\u00e1dku.", dialogText());
        for (String expected : new String[] {"DeserializerTest$Sample", "\"number\" : 42", "\"letter\" : \"x\"",
                "\"hello\"", "[ 7, 8 ]", "\"SECONDS\"", "\"next\" : {", "\"listed\""})
            assertTrue(expected, json.contains(expected));
        assertEquals(json, Files.readString(convert(zip).toPath()));
        // Closes the second success dialog, so later lookups find none.
        dialogText();
    }

    @Test
    public void failedConversionsWriteNoJson() throws Exception {
        File text = folder.newFile("text.txt");
        Files.writeString(text.toPath(), "not a stream");
        // Text that is not a stream and a file that does not exist both leave no JSON file, but
        // each ends with a different message.
        assertFalse(convert(text).exists());
        assertEquals("P\u0159i ukl\u00e1d\u00e1n\u00ed JSON souboru nastala chyba.", dialogText());
        assertFalse(convert(new File(folder.getRoot(), "missing")).exists());
        assertEquals("P\u0159i na\u010d\u00edt\u00e1n\u00ed souboru do\u0161lo k chyb\u011b.", dialogText());
    }

    private boolean confirmPressing(ButtonType button) throws Exception {
        return fx(() -> {
            // The press is queued before confirm is called, so it can only run once the FX thread
            // goes back to its queue, by which time the dialog it looks up is open.
            Platform.runLater(() -> ((Button) dialog().lookupButton(button)).fire());
            return Report.confirm("title", "header", "content");
        });
    }

    @Test
    public void confirmTellsWhichButtonWasPressed() throws Exception {
        assertTrue(confirmPressing(ButtonType.OK));
        assertFalse(confirmPressing(ButtonType.CANCEL));
    }
}
