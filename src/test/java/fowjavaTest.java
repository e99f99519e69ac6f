/*
 * Tests for the fowjava applet, driven by direct calls and synthetic AWT events rather than real
 * input. The helpers attach an applet to a Frame, overwrite its grid (data[x][y], where 5 marks a
 * blocked cell and 0 an empty one) and its piece queue nexts, then click cells or call man and com
 * to make moves. The tests check scores in p, the turn in hr, levels, messages and the end state
 * in status. Tests that call start run the applet's timer thread, and waitFor polls until its
 * effects show. Every Frame is disposed after each test, so started sees only the window that the
 * current main call opened.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;

/**
 * Runs under a display (xvfb-run): an Applet can't be created without one.
 */
public class fowjavaTest {
  /** Joins the applet to a Frame as main does, without starting the timer thread. */
  fowjava join(fowjava app, String language){
    Frame f = new Frame("FOWjava");
    f.add("Center", app);
    // pack creates the native peers, which needs a display, before initinitshori builds the game
    // for the given language.
    f.pack();
    app.mywidth = app.APP_WIDTH;
    app.myheight = app.APP_HEIGHT;
    app.initinitshori(language);
    return app;
  }

  /** Fills the board with 5s, leaves the given cells (x,y pairs) empty, and sets the queue. */
  void board(fowjava app, int[] nexts, int... empty){
    // Filling every cell with 5 leaves only the listed cells open. For example, pairs 2,2,7,5
    // leave just (2,2) and (7,5) empty.
    for (int[] column : app.data) java.util.Arrays.fill(column, 5);
    for (int i = 0; i < empty.length; i += 2) app.data[empty[i]][empty[i + 1]] = 0;
    app.nexts = nexts;
  }

  void click(fowjava app, int x, int y){
    // Only a release is sent, with a click count of 1, because the applet reacts to mouseReleased.
    app.mouseReleased(new MouseEvent(app, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false));
  }

  /** Clicks the middle of cell (c,r). */
  void clickCell(fowjava app, int c, int r){
    // Cell (2,2) maps to the point (96,136), so cells are 32 pixels square, with the board
    // starting 16 pixels from the left and 56 from the top.
    click(app, c * 32 + 32, r * 32 + 72);
  }

  int emptyCells(fowjava app){
    int n = 0;
    for (int[] column : app.data) for (int v : column) if (v == 0) n++;
    return n;
  }

  boolean waitFor(java.util.function.BooleanSupplier done) throws InterruptedException{
    // The loop polls at most 300 times, 10 ms apart, which gives the condition about three
    // seconds. The final check is returned, so false means the wait timed out.
    for (int i = 0; i < 300 && !done.getAsBoolean(); i++) Thread.sleep(10);
    return done.getAsBoolean();
  }

  @After
  public void close(){
    for (Frame frame : Frame.getFrames()) frame.dispose();
  }

  /** Checks the window that main opened, and closes it. */
  fowjava started(){
    // Only a showing frame counts, which skips frames created and packed by the helpers but never
    // shown.
    for (Frame frame : Frame.getFrames()) if (frame.isShowing()) {
      frame.validate();
      assertEquals("FOWjava", frame.getTitle());
      assertNotNull(frame.getIconImage());
      fowjava app = (fowjava) frame.getComponent(0);
      assertEquals(336, app.getWidth());
      assertEquals(336, app.getHeight());
      assertTrue(emptyCells(app) >= 12);
      // Setting status 2, the value a finished game holds in the tests below, makes the game end
      // before its frame is disposed.
      app.status = 2;
      frame.dispose();
      return app;
    }
    throw new AssertionError("no window");
  }

  @Test
  public void mainOpensTheWindowInTheChosenLanguage(){
    fowjava.main(new String[]{"--LANGUAGE-English", "--size-10"});
    fowjava app = started();
    assertEquals("New Game", app.bu1.getLabel());
    assertEquals("Difficult", app.ch1.getItem(2));
    assertEquals("Simple", app.ch2.getItem(3));
    assertEquals("YOU", app.you);
    assertEquals("LEVEL", app.lev);
    // With no arguments, main falls back to the Japanese labels.
    fowjava.main(new String[]{});
    app = started();
    assertEquals("新規ゲーム", app.bu1.getLabel());
    assertEquals("あなた", app.you);
  }

  @Test
  public void initTakesTheLanguageFromTheHostsParameter(){
    for (String language : new String[]{"Japanese", null}) {
      fowjava app = new fowjava();
      app.setStub(new java.applet.AppletStub(){
        public boolean isActive(){return true;}
        public java.net.URL getDocumentBase(){return null;}
        public java.net.URL getCodeBase(){return null;}
        // The stub answers only the "Language" parameter. A null value yields English, unlike
        // main, whose default is Japanese.
        public String getParameter(String name){return name.equals("Language") ? language : null;}
        public java.applet.AppletContext getAppletContext(){return null;}
        public void appletResize(int width, int height){}
      });
      Frame f = new Frame();
      f.add(app);
      f.pack();
      // The size is set before init, which takes mywidth from it.
      app.setSize(336, 336);
      app.init();
      assertEquals(336, app.mywidth);
      assertEquals(language == null ? "New Game" : "新規ゲーム", app.bu1.getLabel());
      assertEquals(language == null ? "COM" : "マシン", app.com);
    }
  }

  @Test
  public void clickPlacesThePieceAndPassesTheTurn(){
    fowjava app = join(new fowjava(), "ENGLISH");
    // Water (nexts[2] is 3) goes to (2,2), beside fire at (3,2).
    board(app, new int[]{2, 1, 3}, 2, 2, 7, 5);
    app.data[3][2] = 1;
    clickCell(app, 2, 2);
    // Both the fire and the water are gone, the mover earns 1 in p[0], hr passes the turn, and the
    // queue shifts up by one with a random piece entering at nexts[0].
    assertEquals(0, app.data[3][2]);
    assertEquals(0, app.data[2][2]);
    assertEquals(1, app.p[0]);
    assertEquals(1, app.hr);
    assertEquals(1, app.nexts[2]);
    assertEquals(2, app.nexts[1]);
    assertTrue(app.nexts[0] >= 1 && app.nexts[0] <= 3);
  }

  @Test
  public void clicksOnAFilledCellA5OrOffTheBoardAreRefused(){
    fowjava app = join(new fowjava(), "ENGLISH");
    board(app, new int[]{2, 1, 3}, 0, 0, 0, 2, 7, 5);
    app.data[1][1] = 1;
    clickCell(app, 1, 1);
    clickCell(app, 3, 3);
    // In pixels, x 6 lies left of the board, y 40 lies above it, x 290 lies right of column 7's
    // edge at 272, and y 260 lies below row 5's edge at 248.
    click(app, 6, 130);
    click(app, 40, 40);
    click(app, 290, 100);
    click(app, 100, 260);
    assertEquals(0, app.hr);
    assertEquals(3, emptyCells(app));
    assertEquals(1, app.data[1][1]);
    assertEquals(3, app.nexts[2]);
  }

  @Test
  public void placedPiecesActOnTheirNeighboursOnly(){
    fowjava app = join(new fowjava(), "ENGLISH");
    // fire lights oil and turns water into 5
    board(app, new int[]{1, 1, 1}, 2, 2, 7, 5);
    app.data[1][2] = 2;
    app.data[3][2] = 3;
    // Fire is placed at (2,2) with oil at (1,2) and water at (3,2).
    assertEquals(1, app.man(2, 2));
    assertEquals(1, app.data[1][2]);
    assertEquals(5, app.data[3][2]);
    assertEquals(0, app.data[2][2]);
    assertSame(app.bo, app.sc);
    assertEquals(0, app.p[0]);
    // oil beside fire catches and counts against the mover
    app.hr = 1;
    board(app, new int[]{1, 1, 2}, 2, 2, 7, 5);
    // (3,3) is diagonal to (2,2), so diagonals count as neighbours.
    app.data[3][3] = 1;
    app.man(2, 2);
    assertEquals(1, app.data[2][2]);
    // The computer is the mover here, so the burnt oil costs p[1].
    assertEquals(-1, app.p[1]);
    // a truck clears oil
    board(app, new int[]{1, 1, 4}, 2, 2, 7, 5);
    app.data[1][1] = 2;
    app.man(2, 2);
    assertEquals(0, app.data[1][1]);
    // board leaves p unchanged, so p[1] climbs from -1 back to 0 when the truck clears the oil.
    assertEquals(0, app.p[1]);
    // water beside no fire stays; the fire across the board's edge is no neighbour
    board(app, new int[]{1, 1, 3}, 0, 1, 7, 5);
    app.data[7][0] = 1;
    app.man(0, 1);
    assertEquals(3, app.data[0][1]);
    assertEquals(1, app.data[7][0]);
    assertSame(app.ton, app.sc);
  }

  @Test
  public void computerAnswersTheClickAfterThreeTicks() throws InterruptedException{
    fowjava app = join(new fowjava(), "ENGLISH");
    // Three cells are open: (0,0), (4,2) and (7,5). The player fills one and the computer another,
    // which leaves one.
    board(app, new int[]{2, 2, 2}, 0, 0, 4, 2, 7, 5);
    app.start();
    clickCell(app, 0, 0);
    long clicked = System.currentTimeMillis();
    assertTrue(waitFor(() -> app.hr == 0));
    assertTrue(System.currentTimeMillis() - clicked >= 450);
    assertEquals(1, emptyCells(app));
    app.status = 2;
    // a host's stop and start leave one timer thread
    Thread first = app.myth1;
    app.stop();
    app.start();
    // Only the thread from before stop is checked, and it must end rather than run beside the new
    // one.
    assertTrue(waitFor(() -> !first.isAlive()));
  }

  @Test
  public void computerPlaysTheBestMoveWithinItsLevel(){
    fowjava app = join(new fowjava(), "ENGLISH");
    // fire at (1,1) would score 4, at (5,1) 3, at (6,4) 1
    int[] waters = {0, 0, 1, 0, 2, 0, 0, 1, 4, 0, 5, 0, 6, 0, 5, 4};
    for (int level : new int[]{3, 9}) {
      board(app, new int[]{1, 1, 1}, 1, 1, 5, 1, 6, 4);
      for (int i = 0; i < waters.length; i += 2) app.data[waters[i]][waters[i + 1]] = 3;
      app.level = level;
      app.hr = 1;
      app.com();
      // On the same board, level 3 settles for the fire worth 3 while level 9 takes the one worth
      // 4. p[1] is then reset for the next pass.
      assertEquals(level == 3 ? 3 : 4, app.p[1]);
      app.p[1] = 0;
    }
    // ties are picked at random
    boolean[] seen = new boolean[2];
    for (int i = 0; i < 40; i++) {
      // Every open cell here is surrounded by 5s or by another open cell, so any fire scores 0.
      board(app, new int[]{1, 1, 1}, 0, 0, 7, 5, 3, 3);
      app.com();
      // Index 0 records the computer taking (0,0), index 1 any other cell. Forty tries make seeing
      // both likely.
      seen[app.data[0][0] == 0 ? 1 : 0] = true;
    }
    assertTrue(seen[0] && seen[1]);
  }

  @Test
  public void difficultKeepsTheMoveThatLeavesTheWeakestReply(){
    fowjava app = join(new fowjava(), "ENGLISH");
    app.level = 10;
    app.hr = 1;
    // The loop repeats because ties between equal-scoring cells are broken at random.
    for (int i = 0; i < 20; i++) {
      // fire at (1,1) or (5,1) scores 1; (1,1) also lights the oil at (1,2), which the water next can put out
      board(app, new int[]{1, 3, 1}, 1, 1, 5, 1, 1, 3);
      app.data[0][0] = app.data[2][0] = app.data[5][0] = 3;
      app.data[1][2] = 2;
      app.com();
      assertEquals(5, app.data[5][0]);
      assertEquals(3, app.data[0][0]);
      // water at (0,0) or (7,5) puts out one fire; only (0,0) empties (1,0), a fire reply on two waters
      board(app, new int[]{1, 1, 3}, 0, 0, 7, 5);
      app.data[1][0] = app.data[6][5] = 1;
      app.data[2][0] = app.data[2][1] = 3;
      app.com();
      assertEquals(1, app.data[1][0]);
    }
  }

  @Test
  public void levelFollowsALeadHeldForThreeComputerMoves(){
    fowjava app = join(new fowjava(), "ENGLISH");
    board(app, new int[]{2, 2, 2}, 0, 0, 2, 0, 4, 0, 6, 0, 0, 3, 3, 3, 7, 3, 0, 5, 2, 5, 4, 5, 6, 5);
    app.hr = 1;
    // The computer starts 11 ahead. The level stays 3 for two moves and drops to 2 on the third.
    app.p[1] = 11;
    app.com();
    app.com();
    assertEquals(3, app.level);
    app.com();
    assertEquals(2, app.level);
    // A player lead of 25 brings the level back up to 3 after three more computer moves.
    app.p[0] = 25;
    app.com();
    app.com();
    app.com();
    assertEquals(3, app.level);
    // A level of 9 is left alone by the same three-move rule.
    app.level = 9;
    app.com();
    app.com();
    app.com();
    assertEquals(9, app.level);
  }

  @Test
  public void timeoutCountsDownThenPlaysALowestCell() throws InterruptedException{
    List<String> shown = new ArrayList<>();
    fowjava app = join(new fowjava(){
      // The override records each message before passing it on, so the countdown order can be
      // checked.
      public void mes(String msg){shown.add(msg);super.mes(msg);}
    }, "ENGLISH");
    app.Timelength = 10;
    // fire at (0,0) lights the oil at (1,0): -1; at (7,5) it scores 0
    board(app, new int[]{3, 3, 1}, 0, 0, 7, 5);
    app.data[1][0] = 2;
    app.start();
    assertTrue(waitFor(() -> app.status == 2));
    assertEquals(List.of("Last 3 minutes!", "Last 2 minutes!", "Last 1 minute!", ""), shown);
    // The player's timed-out move took the cell worth -1 over the one worth 0. The computer then
    // filled (7,5) with the next water, which completed the board.
    assertEquals(1, app.data[0][0]);
    assertEquals(-1, app.p[0]);
    assertEquals(3, app.data[7][5]);
  }

  @Test
  public void fillingTheLastCellEndsTheGame(){
    fowjava app = join(new fowjava(), "ENGLISH");
    // The only open cell takes oil among 5s, which scores nothing, so the final score stays 3 to
    // 1.
    board(app, new int[]{2, 2, 2}, 0, 0);
    app.p[0] = 3;
    app.p[1] = 1;
    clickCell(app, 0, 0);
    assertEquals(2, app.status);
    assertEquals("YOU were superior to COM!", app.msg);
    assertEquals("3 YOU - COM 1", app.msg2);
    assertEquals("YOU were 1 game play 1 win 0 defeat.", app.msg3);
    assertEquals("Click \"New Game\" to play once again.", app.msg4);
  }

  @Test
  public void endMessagesTallyGamesAndCallTheGameAtALeadOver20() throws InterruptedException{
    fowjava app = join(new fowjava(), "ENGLISH");
    board(app, new int[]{2, 2, 2}, 0, 0);
    app.p[1] = 2;
    // man returns -1 when the move fills the board, and -2 when the game is called with cells
    // still open.
    assertEquals(-1, app.man(0, 0));
    assertEquals("YOU fell behind COM!", app.msg);
    assertEquals("2 COM - YOU 0", app.msg2);
    board(app, new int[]{2, 2, 2}, 0, 0);
    app.p[1] = 0;
    app.man(0, 0);
    assertEquals("COM tied YOU!", app.msg);
    assertEquals("YOU were 2 games play 0 win 1 defeat draw.", app.msg3);
    board(app, new int[]{2, 2, 3}, 0, 0, 7, 5);
    app.data[1][0] = 1;
    app.p[0] = 20;
    // The water puts out the fire at (1,0), raising p[0] to 21. This is a lead over 20, so the
    // game is called with (7,5) still empty.
    assertEquals(-2, app.man(0, 0));
    assertEquals("YOU were superior to COM in a called game!", app.msg);
    // no move is taken after the end, by a click or by the computer
    clickCell(app, 7, 5);
    app.hr = 1;
    app.Timelength = 10;
    app.start();
    Thread.sleep(100);
    // Three cells stay empty: (0,0) and (1,0), cleared by the water, and (7,5).
    assertEquals(3, emptyCells(app));
    fowjava jp = join(new fowjava(), "Japanese");
    board(jp, new int[]{2, 2, 3}, 0, 0, 7, 5);
    jp.data[1][0] = 1;
    jp.hr = 1;
    // The computer takes the lead of 21 this time, so the Japanese messages report a computer win
    // and a defeat for the player.
    jp.p[0] = -20;
    assertEquals(-2, jp.man(0, 0));
    assertEquals("マシンのコールド勝ち", jp.msg);
    assertEquals("あなた 1 戦 0 勝 1 敗", jp.msg3);
  }

  @Test
  public void newGameDealsAFreshBoard(){
    fowjava app = join(new fowjava(), "ENGLISH");
    board(app, new int[]{4, 4, 4});
    app.status = 2;
    app.hr = 1;
    app.p[0] = 5;
    app.msg = "over";
    // The event's source and label match the New Game button.
    app.actionPerformed(new ActionEvent(app.bu1, ActionEvent.ACTION_PERFORMED, app.bu1.getLabel()));
    assertTrue(emptyCells(app) >= 12);
    // A fresh deal holds only values 0 to 3, so no 5s are left and no pieces other than fire, oil
    // and water.
    for (int[] column : app.data) for (int v : column) assertTrue(v >= 0 && v <= 3);
    for (int v : app.nexts) assertTrue(v >= 1 && v <= 3);
    assertEquals(0, app.hr);
    assertEquals(0, app.p[0]);
    assertEquals("", app.msg);
    assertNotEquals(2, app.status);
  }

  @Test
  public void levelChoiceSetsTheLevel(){
    fowjava app = join(new fowjava(), "Japanese");
    int[] levels = {3, 9, 10};
    // The items are visited from last to first, so each selection changes the level: items 2, 1
    // and 0 give 10, 9 and 3.
    for (int i : new int[]{2, 1, 0}) {
      app.itemStateChanged(new ItemEvent(app.ch1, ItemEvent.ITEM_STATE_CHANGED, app.ch1.getItem(i), ItemEvent.SELECTED));
      assertEquals(levels[i], app.level);
    }
  }

  @Test
  public void wallChoiceSetsTheBackground(){
    fowjava app = join(new fowjava(), "ENGLISH");
    java.awt.Image[] walls = {app.wallrock, app.wallgrainofwood, app.wallmarble, app.wallsimple};
    // Item i selects walls[i]; item 3, "Simple", for example, selects wallsimple.
    for (int i : new int[]{3, 2, 1, 0}) {
      app.itemStateChanged(new ItemEvent(app.ch2, ItemEvent.ITEM_STATE_CHANGED, app.ch2.getItem(i), ItemEvent.SELECTED));
      assertSame(walls[i], app.wall);
    }
  }
}
