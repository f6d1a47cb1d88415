/*
 * Shows the start menu as an implicit list and reacts to its Select and Exit commands. The first
 * two entries both build a NickForm, differing only in the host flag, and pass it to the midlet to
 * show. The third shows the best-score form with this menu as its way back, and Exit quits the
 * midlet.
 */
package unnamed;

import cynefen.game.CyneFenMidlet;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

public final class MainMenu extends List implements CommandListener {

    private Command selectCommand;
    private Command exitCommand;
    private CyneFenMidlet midlet;
    private boolean isServerMode;
    private NickForm nickForm;
    private BestScoreForm scoreScreen;
    
    public MainMenu(CyneFenMidlet midlet ) {
        // The order of these strings fixes the indices 0 to 2 that commandAction switches on.
        super("Menu", List.IMPLICIT, new String[]{"Create Server", "Join Game", "View Best Score"}, null);
        
        this.isServerMode = false;
        this.midlet = midlet;
        this.selectCommand = new Command("Select", Command.OK, 1);
        this.exitCommand = new Command("Exit", Command.EXIT, 1);

        addCommand( selectCommand );
        addCommand( exitCommand );
        setCommandListener( this );
    }

    public final void commandAction(Command c, Displayable s) {
        if( c == selectCommand ){
            // Indices with no matching case do nothing.
            int index = getSelectedIndex();

            switch( index ){
                case 0: // Create Server
                    isServerMode = true;

                    nickForm = new NickForm( midlet, isServerMode, this );
                    midlet.setNickForm( nickForm );
                    break;
                case 1: // Join Game
                    isServerMode = false;

                    nickForm = new NickForm( midlet, isServerMode, this );
                    midlet.setNickForm( nickForm );
                    break;
                case 2: // View Best Score
                    scoreScreen = new BestScoreForm( midlet, this );

                    Display.getDisplay( midlet ).setCurrent( scoreScreen );
                    break;
            }
        }else if( c == exitCommand ){
            midlet.quit();
        }
    }
}
