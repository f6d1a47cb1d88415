package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * HudOverlay is in charge of rendering the HUD overlay to the top of the game
 * screen. The HUD overlay does not contain any input related logic, it is for
 * display only.
 */
public final class HudOverlay {
  private static HudOverlay instance = null;
  private GameState game = GameState.getInstance();

  /**
   * The constructor stores itself as the instance, so scores are reset only on the first call.
   * game.playerCount must already be set by then.
   */
  private HudOverlay() {
    instance = this;
    game.resetScores(game.playerCount);
  }

  public static HudOverlay getInstance() {
    if (instance == null) {
      return new HudOverlay();
    } else {
      return instance;
    }
  }

  /**
   * Render the main game HUD overlay, showing the local player's score.
   * 
   * @param g The graphics context to render on.
   */
  public final void paint(Graphics g) {
    g.setColor(0xffffff);
    // A 50x15 box at x = 100. The score is centred at x = 125, the middle of the box (100 + 50 /
    // 2).
    g.fillRect(100, 0, 50, 15);

    g.setColor(50, 0, 250);
    g.drawRect(100, 0, 50, 15);

    g.setColor(0, 0, 100);
    g.drawString(Integer.toString(game.getScore(game.playerId)), 125, 1, Graphics.TOP | Graphics.HCENTER);
  }

}
