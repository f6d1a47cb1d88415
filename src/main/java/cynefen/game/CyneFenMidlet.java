package cynefen.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameState;
import unnamed.MainMenu;
import unnamed.NickForm;

/**
 * Main entry point for the CyneFen application. The MIDlet has no real job
 * other than initializing the application, and is primarily responsible for
 * passing off control to its elements as soon as possible.
 */
public class CyneFenMidlet extends MIDlet {

  private Display display;
  private MainMenu menu = null;
  private NickForm nickForm = null;

  public CyneFenMidlet() {
    GameState game = GameState.getInstance();
    // Registered in the shared GameState so other classes can reach the MIDlet; PlayerServer calls
    // quit through it when Bluetooth setup fails.
    game.midlet = this;
    display = Display.getDisplay(this);
    menu = new MainMenu(this);
  }

  public MainMenu getMenu() {
    return menu;
  }

  public NickForm getNickForm() {
    return nickForm;
  }

  /**
   * Storing the form also makes it the current screen, so callers need no separate setCurrent.
   */
  public void setNickForm(NickForm nickForm) {
    this.nickForm = nickForm;
    display.setCurrent(this.nickForm);
  }

  public void startApp() {
    display.setCurrent(menu);
  }

  public void pauseApp() {
  }

  public void destroyApp(boolean unconditional) {
  }

  public void quit() {
    notifyDestroyed();
  }
}
