package interfaces;

/**
 * The main screen, told by the weather loader when a refresh has finished.
 */
public interface MainScreen {
    void onRefreshFinished(boolean inBackground);
}
