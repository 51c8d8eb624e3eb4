/*
 * Runs the JavaFX window that drives a conversion: two file choosers set the input and output
 * files, and the convert button hands them to a new Converter thread. The button stays disabled
 * until both files are chosen and is disabled again as each conversion starts. convertIsComplete
 * enables it once the thread reports back. init runs before start, so testing is already false
 * when createLayout sets the button's first state.
 */
import java.io.File;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.stage.FileChooser;
import javafx.stage.Stage;

public class Deserializer extends Application {


    private Stage     stage;

    private File      inputFile;
    private File      outputFile;

    /**
     * Kept as a field rather than a local so that convertIsComplete can reach the button from
     * outside createLayout.
     */
    Button convert;


    /**
     * When true, the button starts enabled and each conversion reads a.data and writes
     * results.json relative to the working directory instead of using the chosen files.
     */
    private boolean testing;

    public static void main(String[] args) {
        Application.launch(args);
    }


    @Override
    public void init() throws Exception {
        super.init();
        testing = false;
    }

    @Override
    public void start(Stage stage) throws Exception {
        this.stage = stage;

        this.stage.setTitle("Java object universal deserializer");
        this.stage.setScene(createScene());
        this.stage.setMinWidth(400);
        this.stage.show();
    }


    private Scene createScene() {
        return new Scene(createLayout());
    }


    private Parent createLayout() {
        VBox layout = new VBox();
        layout.setPadding(new Insets(10));
        layout.setSpacing(10);

        Label forInputFile = new Label("Soubor k deserializaci:");
        Label inputFileLabel = new Label("    Je\u0161t\u011b nebyl vybr\u00e1n \u017e\u00e1dn\u00fd soubor...");
        inputFileLabel.setStyle("-fx-font-style: italic;");
        VBox forInput = new VBox();
        forInput.getChildren().add(forInputFile);
        forInput.getChildren().add(inputFileLabel);

        Label forOutputFile = new Label("V\u00fdstupn\u00ed soubor:");
        Label outputFileLabel = new Label("    Je\u0161t\u011b nebyl vybr\u00e1n \u017e\u00e1dn\u00fd soubor...");
        outputFileLabel.setStyle("-fx-font-style: italic;");
        VBox forOutput = new VBox();
        forOutput.getChildren().add(forOutputFile);
        forOutput.getChildren().add(outputFileLabel);

        convert = new Button("P\u0159ev\u00e9st");
        convert.setOnAction(event -> {

            // Disabled before the thread starts, so a repeated click cannot launch a second
            // conversion until convertIsComplete runs.
            convert.setDisable(true);

            // The file fields are read at click time, so choosing other files later does not
            // change a conversion that is already running.
            Converter thread = new Converter(this, testing ? new File("a.data") : inputFile, testing ? new File("results.json") : outputFile);
            thread.start();
        });
        convert.setDisable(!testing);

        Button setInputFile = new Button("Vstupn\u00ed soubor");
        setInputFile.setOnAction(event -> {
            FileChooser fCh = new FileChooser();
            fCh.setInitialDirectory(new File("."));
            File file = fCh.showOpenDialog(stage);
            // A cancelled dialog returns null, which leaves the earlier selection and its label
            // untouched.
            if(file != null){
                inputFile = file;
                inputFileLabel.setText(inputFile == null ? "" : inputFile.getAbsolutePath());
                inputFileLabel.setStyle("-fx-font-weight: bold;");
                // The button becomes usable only once both files are set; picking just the input
                // leaves it disabled.
                convert.setDisable(inputFile == null || outputFile == null);
            }
        });


        Button setOutputFile = new Button("V\u00fdstupn\u00ed soubor");
        setOutputFile.setOnAction(event -> {
            FileChooser fCh = new FileChooser();
            fCh.setInitialDirectory(new File("."));
            // The filter narrows what the save dialog lists to .json files.
            fCh.getExtensionFilters().add(new FileChooser.ExtensionFilter("JSON Files", "*.json"));
            File file = fCh.showSaveDialog(stage);
            if(file != null){
                outputFile = file;
                outputFileLabel.setText(outputFile == null ? "" : outputFile.getAbsolutePath());
                outputFileLabel.setStyle("-fx-font-weight: bold;");
                convert.setDisable(inputFile == null || outputFile == null);
            }
        });




        HBox footer = new HBox();
        footer.setSpacing(10);
        // Pushes the three buttons to the right edge of the footer.
        footer.setAlignment(Pos.CENTER_RIGHT);
        footer.getChildren().add(setInputFile);
        footer.getChildren().add(setOutputFile);
        footer.getChildren().add(convert);



        layout.getChildren().add(forInput);
        layout.getChildren().add(forOutput);
        layout.getChildren().add(footer);

        return layout;
    }


    /**
     * Called by the Converter from its own thread when it finishes; the button is enabled on the
     * FX thread.
     */
    public void convertIsComplete(){
        Platform.runLater(() -> convert.setDisable(false));
    }





}
