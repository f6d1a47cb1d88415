package unnamed;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.game.LayerManager;

/**
 * Contains all game players.
 */
public final class PlayerManager {

    /**
     * The other players are kept in a Hashtable keyed by Integer player number, without the local
     * player.
     */
    private GameState game = GameState.getInstance();

    /**
     * All other player cars. (without local player)
     */
    private Hashtable players = new Hashtable();

    /**
     * This client's player.
     */
    public Car localPlayer;

    private RadarView radar;
    private LayerManager layers;

    private MapLayer map;
    private GameScreen screen;

    public PlayerManager( MapLayer mapLayer, GameScreen screenLayer, RadarView radar, LayerManager layerManager ) {
        map = mapLayer;
        screen = screenLayer;
        this.radar = radar;
        layers = layerManager;
        // This manager registers itself in the shared state as game.players.
        game.players = this;
    }

    /**
     * Update given player's coordinates.
     */
    public final void updatePlayer( int playerNo, int locX, int locY ) {
        // retrieve player reference
        Car player = ( Car ) players.get( new Integer( playerNo ) );
        // A number that addPlayer has not added is ignored.
        if ( player != null ) {
            player.moveTo( locX, locY );
        }
    }

    /**
     * Show all already added players on screen.
     */
    public final void showAll() {

        // show local player
        layers.append( localPlayer );

        Car player;
        // LayerManager draws earlier-appended layers on top, so the local player covers the
        // others. Hashtable order leaves the others' stacking unspecified.
        for ( Enumeration pe = players.elements(); pe.hasMoreElements(); ) {
            player = ( Car ) pe.nextElement();
            layers.append( player );
        }

    }

    /**
     * Repaint all added players.
     */
    public final void refreshAll() {

        // refresh local player
        localPlayer.refreshPosition();

        Car player;
        for ( Enumeration pe = players.elements(); pe.hasMoreElements(); ) {
            player = ( Car ) pe.nextElement();
            player.refreshPosition();
        }

    }

    /**
     * Disables and hides a player from the map.
     */
    public final void hidePlayer( int playerNo ) {

        // retrieve player reference
        Car player = ( Car ) players.get( new Integer( playerNo ) );
        // An unknown player number is logged and ignored.
        if ( player == null ) {
            System.out.println( "disableAndHidePlayer on invalid playerNo: " + playerNo );
            return;
        }

        player.setHidden( true );

    }

    /**
     * Add this client's player.
     */
    public final void createLocalPlayer() {
        try {
            // create local client's player
            localPlayer = new Car(
                    screen, map, layers,
                    GameState.getInstance().playerId
                    );

            // let the radar track the local player
            radar.playerDot = localPlayer;

            // start tracking player
            localPlayer.centerCamera();
            // The camera is centred on the local car before it is activated.
            localPlayer.activate();

        }
        catch ( IOException ex ) {
            // On IOException the trace is printed and localPlayer and the radar keep their
            // previous values.
            ex.printStackTrace();
        }

    }

    /**
     * Add one of other players.
     * 
     */
    public final void addPlayer( int playerNo, int playerX, int playerY ) {
        try {
            // create other player
            Car player = new Car(
                    screen, map, layers,
                    playerNo
                    );

            player.setPosition( playerX, playerY );

            // A duplicate playerNo replaces the stored car. Cars added after showAll are not
            // appended to the layers.
            players.put( new Integer( playerNo ), player );

        }
        catch ( IOException ex ) {
            ex.printStackTrace();
        }

    }

}
