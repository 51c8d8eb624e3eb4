/*
 * Builds and shows JavaFX Alert dialogs with a preferred width and a screen position. error and
 * info queue their dialog with Platform.runLater, so other threads such as Converter can call
 * them. confirm shows its dialog directly and waits, so it must run on the FX thread.
 */
import javafx.application.Platform;
import javafx.geometry.Rectangle2D;
import javafx.scene.control.Alert;
import javafx.stage.Screen;
import javafx.stage.Window;

public class Report {

    private static final int HEIGHT = 200;
    private static final int WIDTH  = 500;


    private static void setPosition(Alert alert) {
        // With no open window, the alert keeps its default position and has no owner.
        if(Window.getWindows() == null || Window.getWindows().size() == 0)
            return;
        if(Screen.getPrimary() != null && Screen.getPrimary().getVisualBounds() != null){
            Rectangle2D primScreenBounds = Screen.getPrimary().getVisualBounds();
            // With visual bounds of 1920 by 1040, this places the alert at x = (1920-500-20)/2 =
            // 700 and y = (1040-200-20)/3 ≈ 273, a third of the way down.
            alert.setX((primScreenBounds.getWidth()  - WIDTH  - 20) / 2);
            alert.setY((primScreenBounds.getHeight() - HEIGHT - 20) / 3);
        }
        alert.initOwner(Window.getWindows().get(Window.getWindows().size()-1));
    }

    private static Alert createAlert(Alert.AlertType type, String title, String header, String content) {
        Alert alert = new Alert(type);
        alert.setResizable(true);
        alert.getDialogPane().setPrefWidth(WIDTH);
        alert.setTitle(title);
        alert.setHeaderText(header);
        alert.setContentText(content);
        setPosition(alert);
        return alert;
    }


    public static void error(String title, String header, String content) {
        Platform.runLater(() -> {
            createAlert(Alert.AlertType.WARNING, title, header, content).showAndWait();
        });
    }


    public static void info(String title, String header, String content) {
        Platform.runLater(() -> {
            createAlert(Alert.AlertType.INFORMATION, title, header, content).showAndWait();
        });
    }

    public static boolean confirm(String title, String header, String content) {
        Alert alert = createAlert(Alert.AlertType.CONFIRMATION, title, header, content);
        alert.showAndWait();
        // True only when the chosen button's text is exactly OK.
        if (alert.getResult().getText().equals("OK")) {
            return true;
        }
        else {
            return false;
        }
    }

}
