/*
 * Shows the stored best score on a form and returns to the main menu on Exit. The constructor runs
 * setup, which opens the score record store, adds the score item and the Exit command, then fills
 * the item through loadBestScore. The open store is held in a field until commandAction closes it
 * on Exit and shows the saved previous screen again.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 *
 * Simple highest score screen
 */
public final class BestScoreForm
        extends Form
        implements CommandListener {

    /**
     * Opened in setup and closed only by the Exit command, so it stays open for as long as this
     * form is in use.
     */
    private RecordStore scoreStore;
    private RecordEnumeration scoreEnum;
    private StringItem bestScoreItem;

    /**
     * commandAction matches this exact instance by reference, so the form reacts only to this
     * command.
     */
    public Command exitCommand = new Command( "Exit", Command.EXIT, 1 );

    public MIDlet midlet;
    public MainMenu previousScreen;

    public BestScoreForm( MIDlet midlet, MainMenu previousScreen ) {

        super( "Best Score" );

        // remember previous screen
        this.midlet = midlet;
        this.previousScreen = previousScreen;

        // Any exception from setup is printed and swallowed, so the form is still built, possibly
        // without its score item.
        try {
            setup();
        }
        catch ( Exception ex ) {
            ex.printStackTrace();
        }

    }

    /**
     *
     * Add controls & commands, reading score stuff
     */
    private void setup() throws Exception {

        // open best score record store
        try {
            // Passing true creates the store when it does not exist yet, so a first run opens an
            // empty store instead of failing.
            scoreStore = RecordStore.openRecordStore( "cynefen_scores", true );
        }
        catch ( RecordStoreException ex ) {
            ex.printStackTrace();
        }
        
        bestScoreItem = new StringItem( "Best score: ", "" );
        this.append( bestScoreItem );
        // The form is its own listener, which routes the Exit command to commandAction below.
        this.setCommandListener( this );
        this.addCommand( exitCommand );

        loadBestScore();

    }

    /**
     *
     * Load best score into bestScoreItem
     */
    private void loadBestScore() {

        // look up highest score
        try {
            // A null filter takes every record, ScoreComparator sets the order, and true keeps the
            // enumeration in step with later changes to the store.
            scoreEnum = scoreStore.enumerateRecords( null, new ScoreComparator(), true );
        }
        catch ( RecordStoreNotOpenException ex ) {
            ex.printStackTrace();
        }

        // An empty store has no records, so the item shows "0".
        if ( scoreEnum.hasNextElement() ) {

            try {
                // Only the first record in the comparator's order is shown; its bytes become text
                // with the platform default encoding.
                bestScoreItem.setText( new String( scoreEnum.nextRecord() ) );
            }
            catch ( RecordStoreException ex1 ) {
                ex1.printStackTrace();
            }
        }
        else {
            bestScoreItem.setText( "0" );
        }

    }

    /**
     * Process command selection.
     */
    public final void commandAction( Command cmd, Displayable disp ) {
        if ( cmd == exitCommand ) {
            try {
                // Closing here balances the open in setup.
                scoreStore.closeRecordStore();
            }
            catch ( RecordStoreException ex ) {
                ex.printStackTrace();
            }

            Display.getDisplay( midlet ).setCurrent( previousScreen );
        }
    }

}
