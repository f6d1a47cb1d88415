/*
 * Builds the setup form shown before a game. In host mode it shows player count, time limit, nick
 * and difficulty with Create; in join mode it shows only the nick with Join. Create marks this
 * device as host, starts a PlayerServer thread with the form's values and then a ClientConnection
 * for the host's own player. Join starts only a ClientConnection, and Back shows the menu passed
 * in. Unparsable numeric fields fall back to the form's defaults.
 */
package unnamed;

import cynefen.game.CyneFenMidlet;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NickForm extends Form implements CommandListener {
  private CyneFenMidlet midlet;
  private GameState game = GameState.getInstance();
  private TextField playersField, timeLimitField, nickField;
  private ChoiceGroup difficultyGroup;
  /**
   * Positions returned by append, used by getDifficulty to turn the selection into a level number.
   */
  private int hardIndex, easyIndex, mediumIndex, insaneIndex;
  private Command createCommand, joinCommand, backCommand;
  private MainMenu menu;

  public NickForm(CyneFenMidlet midlet, boolean serverMode, MainMenu oldMenu) {
    super("Form");
    this.midlet = midlet;
    menu = oldMenu;

    // Both numeric fields take at most two characters, so a typed value is at most 99.
    playersField = new TextField("N. Players: ", "2", 2, TextField.NUMERIC);
    timeLimitField = new TextField("Time Limit: ", "10", 2, TextField.NUMERIC);
    nickField = new TextField("Your nick : ", "", 15, TextField.ANY);
    createCommand = new Command("Create", Command.OK, 1);
    joinCommand = new Command("Join", Command.OK, 1);
    backCommand = new Command("Back", Command.BACK, 1);
    difficultyGroup = new ChoiceGroup("Difficulty", Choice.EXCLUSIVE);
    easyIndex = difficultyGroup.append("Easy", null);
    mediumIndex = difficultyGroup.append("Medium", null);
    hardIndex = difficultyGroup.append("Hard", null);
    insaneIndex = difficultyGroup.append("Insane", null);

    if (serverMode) {
      this.append(playersField);
      this.append(timeLimitField);
      this.append(nickField);
      this.append(difficultyGroup);
      this.addCommand(createCommand);
      this.addCommand(backCommand);
    } else {
      this.append(nickField);
      this.addCommand(joinCommand);
      this.addCommand(backCommand);
    }
    
    this.setCommandListener(this);
  }

  /**
   * Commands are matched by identity, since each button is its own Command instance.
   */
  public final void commandAction(Command command, Displayable displayable) {

    if (command == createCommand) {
      game.isServer = true;

      // The constructor registers the server as game.server and creates the round timer. run()
      // blocks on accepts, so it needs its own thread.
      PlayerServer server = new PlayerServer(getPlayerCount(), getTimeLimit(), getNick(), getDifficulty());
      server.start(); // this may close the midlet if the server cannot be
                      // created.

      System.out.println("Bluetooth server has been created and is running");

      // The host's own client starts after the server thread, so game.server and the round timer
      // already exist by then.
      ClientConnection c = new ClientConnection(getNick(), midlet);
      c.start();
    } else if (command == joinCommand) {
      // With isServer false, a hijack goes to the host through game.client rather than a
      // broadcast.
      game.isServer = false;
      ClientConnection c = new ClientConnection(getNick(), midlet);
      c.start();
    } else if (command == backCommand) {
      Display display = Display.getDisplay(midlet);
      display.setCurrent(menu);
    }
  }

  private String getNick() {
    return nickField.getString();
  }

  private int getPlayerCount() {
    // A field left empty takes the form's default.
    try {
      return Integer.parseInt(playersField.getString());
    } catch (NumberFormatException e) {
      return 2;
    }
  }

  /**
   * Minutes; PlayerServer multiplies by 60000, so the default 10 gives a 600000 ms round.
   */
  private int getTimeLimit() {
    try {
      return Integer.parseInt(timeLimitField.getString());
    } catch (NumberFormatException e) {
      return 10;
    }
  }

  /**
   * Easy, Medium, Hard and Insane give 0 to 3. With nothing selected, getSelectedIndex is -1,
   * matches no index and falls through to 0.
   */
  private int getDifficulty() {
    int selected = difficultyGroup.getSelectedIndex();

    if (selected == easyIndex) {
      return 0;
    } else if (selected == mediumIndex) {
      return 1;
    } else if (selected == hardIndex) {
      return 2;
    } else if (selected == insaneIndex) {
      return 3;
    }

    return 0;
  }
}
