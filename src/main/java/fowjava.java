/*
 * Runs a two-sided board game on an 8 by 6 grid, as an applet or in its own window through main,
 * where the player and the computer take turns placing fire, oil or water pieces from a shared
 * three-slot queue. A placed piece acts on its eight neighbours: it can set oil alight, which
 * costs the mover points, or put out fire, which earns them, and man applies one move, updates the
 * score and detects the end. The th1 timer thread drives turn order: it counts down the player's
 * time, plays a forced move through katte when it runs out, and calls com for the computer after a
 * short delay. Mouse releases, the timer and a new game all change the shared board and turn
 * fields while holding this instance's lock, and paint redraws everything into an off-screen image
 * from those fields.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Button;
import java.awt.Choice;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Serves as both the drawn component and the listener for its own mouse, button and choice events;
 * the th1 thread reads and writes the same fields from its own thread.
 */
public class fowjava extends Applet implements MouseListener,ActionListener,ItemListener{
  String Version="2.5",graphicssub="graphics/",ausub="sounds/";
  int LastYear=2014;
  boolean[] threadSuspended = {false,false};
  boolean language;
  Button bu1,bu2;
  Choice ch1,ch2;
  volatile Thread mytm = null;
  Panel pa = new Panel();
  boolean debug=true,timerflag=false;
  /**
   * Running balance of how good the queued pieces have been for each side: man subtracts the
   * computer's best reachable score and adds the player's, and once it reaches 4 or -4 it steers
   * the next generated piece and resets to 0.
   */
  int chance=0;
  int[] icounter={0,0};
  AudioClip bo,ju,ton,sc;
  /**
   * Timelimit is the player's time in seconds, counted as four ticks of Timelength milliseconds
   * each (7 s gives 28 ticks of 250 ms); Timelimit2 is the computer's delay in ticks, so 3 ticks
   * is 750 ms.
   */
  int num=0,Timelimit=7,Timelimit2=3,Timelength=250;
  String you,com,lev;
  int mywidth,myheight;
  int APP_WIDTH=336,APP_HEIGHT=336;
  /**
   * level is 3, 9 or 10 from the first choice; com nudges it between 1 and 8 while it is 8 or
   * less. series and series2 count consecutive computer moves after which one side leads by more
   * than 10.
   */
  int level=3,series=0,series2=0;
  /**
   * Board indexed data[x][y], 8 columns by 6 rows: 0 empty, 1 fire, 2 oil, 3 water, 4 truck; any
   * other value, such as the 5 left where fire meets water, draws as the kinsi image and never
   * counts as empty.
   */
  int[][] data={
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    };
  /**
   * Scratch copy of data that com rewrites for each candidate when it looks one move ahead.
   */
  int[][] datatmp={
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    {0,0,0,
     0,0,0,},
    };
  /**
   * Piece queue: nexts[2] is the piece the side to move must place, and after each move the
   * entries shift up one slot and a new piece from 1 to 3 enters at nexts[0].
   */
  int[] nexts={0,0,0};
  int tcounter;
  String
    jitem1="簡単",
    jitem2="普通",
    jitem3="難しい",
    jitem4="青い岩",
    jitem5="木目",
    jitem6="マーブル",
    jitem7="シンプル",
    jb1="新規ゲーム";
  String
    eitem1="Easy",
    eitem2="Normal",
    eitem3="Difficult",
    eitem4="Blue rock",
    eitem5="Grain of wood",
    eitem6="Marble",
    eitem7="Simple",
    eb1="New Game";
  /**
   * msg to msg4 are the status lines under the board, msg4 in bold; msg5 is the footer built once
   * at start-up.
   */
  String msg="",msg2="",msg3="",msg4="",msg5="";
  Image fire,oil,water,truck,kinsi,kara,
        wallsimple,wallgrainofwood,wallrock,wallmarble,fowlogo,wall,pointer;
  /**
   * hr is whose turn it is, 0 the player and 1 the computer; status is 0 after a new board, 1 once
   * painted and 2 when a game has ended; p holds the current scores and win the totals across
   * games, with game the number of the game in progress.
   */
  int game=1,status=1,prevstatus=0,win[]={0,0},p[]={0,0},hr=-1,mytcount=0;
  /**
   * Set whenever the turn changes so the next timer tick restarts mytcount from 0.
   */
  boolean hrchanged=false;
  Graphics g;
  /**
   * Scratch output of setmawaris; each caller reads it right after filling it, before anything
   * else refills it.
   */
  int[] mawaris={1,1,1,1,1,1,1,1};
  Thread myth1 = null, tm[] = {null,null}, busyflag = null;
  int busycount;
  /**
   * Timer thread that ticks every Timelength milliseconds while it is the current myth1, counting
   * the player's remaining time and the computer's delay.
   */
  public class th1 extends Thread{
    boolean flag=false;
    int Tcounter;
    public void run(){
      // stop() clears myth1, so this thread ends and the one start() makes takes over.
      while(myth1==this){
           try{
             th1.sleep(Timelength);
           }catch(InterruptedException e){}
           // A tick and a click each move only on their own side's turn, one at a time.
           synchronized(fowjava.this){
           // The reset lands on the first tick after a turn change, and the same tick then counts
           // as tick 1 of the new turn.
           if(hrchanged==true){
             mytcount=0;
             hrchanged=false;}
           if(hr==0 && status!=2){
             // Ticks left for the player: with Timelimit 7 the first tick gives 28 - 1 = 27, and
             // the 28th gives 0.
             Tcounter=Timelimit*4 - ++mytcount;
             // Warns only at the half-way mark and below, on whole seconds: Tcounter 12, 8 and 4
             // show 3, 2 and 1.
             if(Tcounter<=Timelimit*4/2 && Tcounter>0 && Tcounter%4==0){
               if(language==true)mes("あと "+Tcounter/4+" 秒です");
               else mes("Last "+Tcounter/4+" minute"+times(Tcounter/4)+"!");
               }
               else{
                 // Out of time: katte plays a move for the player, then the turn passes to the
                 // computer.
                 if(Tcounter<=0){mes("");katte();hr=1;hrchanged=true;}
               }
             }
           else if(hr==1 && status!=2){
             mytcount++;
               // The computer waits Timelimit2 ticks after its turn starts, then com moves and
               // hands the turn back.
               if(mytcount>=Timelimit2){
                 com();
                 hr=0;
                 hrchanged=true;
                 repaint();
               }
           }
           }
      }
    }
  }
  public void mes(String msg){this.msg=msg;repaint();}
  /**
   * Clearing myth1 makes the running th1 leave its loop after its current sleep.
   */
  public void stop(){if (myth1 != null) myth1 = null;}
  /**
   * Each call starts a fresh th1; only the one stored last keeps running.
   */
  public void start(){myth1 = new th1();myth1.start();repaint();}
//************************************** 初期処理

  public void initshori(){
    int i,j,n=0;
    msg="";
    msg2="";msg3="";msg4="";
    // Scores reset here but win and game carry over, so the tally spans games.
    status=0;hr=1;p[0]=0;p[1]=0;
    // fill the board randomly until at least 12 cells are empty
    do{
      n=0;
      for(i=0;i<8;i++)for(j=0;j<6;j++){
        data[i][j]=(int)(Math.random() * 4);
        if(data[i][j]==0)n++;
      }
    }while(n<12);
    // Queued pieces are only fire, oil or water.
    for(i=0;i<3;i++)nexts[i]=(int)(Math.random() * 3)+1;
    // The player always moves first in a new game.
    hr=0;
  }
//************************************** main関数

  public static void main(String argv[]){
    Frame f = new Frame("FOWjava");
    fowjava app = new fowjava();
    f.addWindowListener(new WindowAdapter(){
      public void windowClosing(WindowEvent e){
        System.exit(0);
      }
    });
    f.add("Center", app);
    f.setResizable(false);
    f.pack();
    String Language="";
    // Accepts arguments of the form --language-english: splitting on "--" gives an empty head and
    // "language-english", which splits on "-" into key and value, both compared without case. A
    // later valid argument overrides an earlier one.
    if(argv.length > 0)for(int i=0;i<argv.length;i++){
      String[] tokens=argv[i].split("--",0);
      if(tokens.length==2){
        String[] tokens2=tokens[1].split("-",0);
        if(tokens2.length==2 && tokens2[0].toUpperCase().equals("LANGUAGE") && (tokens2[1].toUpperCase().equals("JAPANESE")||tokens2[1].toUpperCase().equals("ENGLISH")))Language=tokens2[1];
      }
    }
    // Standalone default is Japanese, unlike init, where a missing parameter gives English.
    if(Language.equals(""))Language="JAPANESE";
    // paint builds its buffer at mywidth by myheight, so these are set before the game starts.
    app.mywidth=app.APP_WIDTH;
    app.myheight=app.APP_HEIGHT;
    app.initinitshori(Language);
    // Called after pack so the insets are known; the frame is sized so the content area is exactly
    // 336 by 336.
    f.setSize(app.mywidth+f.getInsets().left+f.getInsets().right, app.myheight+f.getInsets().top+f.getInsets().bottom);
    f.setIconImage(Toolkit.getDefaultToolkit().createImage(app.getClass().getResource(app.graphicssub+"fowlogo.png")));
    f.setLocationRelativeTo(null);
    f.setVisible(true);
    app.start();
  }
  public void init(){
    // In a browser the applet keeps the size its page gives it.
    mywidth=getSize().width;
    myheight=getSize().height;
    // A missing or unrecognised Language parameter selects English.
    initinitshori(getParameter("Language"));
  }
  public void initinitshori(String Language1){
    // Each image gets its own tracker ID, and waitForAll below blocks until every one has loaded,
    // so the first paint has their sizes; an interrupt only ends the wait early.
    MediaTracker tracker=new MediaTracker(this);
    addMouseListener(this);
    setBackground(Color.lightGray);
    timerflag=true;
    language=false;
    chance=0;
    if(Language1!=null && Language1.toUpperCase().equals("JAPANESE"))language=true;
    if(language){
      you="あなた";
      com="マシン";
      lev="レベル";
    }
    else{
      you="YOU";
      com="COM";
      lev="LEVEL";
    }
    fire=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"hi.png"));
    tracker.addImage(fire,0);
    oil=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"abura.png"));
    tracker.addImage(oil,1);
    water=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"mizu.png"));
    tracker.addImage(water,2);
    truck=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"torakku.png"));
    tracker.addImage(truck,3);
    kinsi=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"kinsi.png"));
    tracker.addImage(kinsi,4);
    kara=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"kara.png"));
    tracker.addImage(kara,5);
    wallsimple=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"wall-simple.png"));
    tracker.addImage(wallsimple,6);
    wallgrainofwood=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"wall-grainofwood.png"));
    tracker.addImage(wallgrainofwood,7);
    wallrock=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"wall-rock.png"));
    tracker.addImage(wallrock,8);
    wallmarble=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"wall-marble.png"));
    tracker.addImage(wallmarble,9);
    fowlogo=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"fowlogo.png"));
    tracker.addImage(fowlogo,10);
    pointer=Toolkit.getDefaultToolkit().createImage(getClass().getResource(graphicssub+"pointer.png"));
    tracker.addImage(pointer,11);
    bo=Applet.newAudioClip(getClass().getResource(ausub+"bo.au"));
    ju=Applet.newAudioClip(getClass().getResource(ausub+"ju.au"));
    ton=Applet.newAudioClip(getClass().getResource(ausub+"ton.au"));
    try{
      tracker.waitForAll();
    }catch(InterruptedException e){}
    msg5="FOWjava Version "+Version+" ";
    if(language)msg5=msg5+"Copyright (C) Sample Maker 1993-"+LastYear;
    else msg5=msg5+"Copyright (C) Sample Maker 1993-"+LastYear;
    // The board is set up before the controls are built, and start later launches the timer.
    initshori();
    defaultLayout();
  }
  public void defaultLayout(){
    String jitem1,jitem2,jitem3,jitem4,jb1;
    String jitem5,jitem6,jitem7;
    String name;
    Font font;
    // Drops any earlier controls so calling this again rebuilds them rather than adding
    // duplicates.
    pa.removeAll();
  	removeAll();
    font = getFont();
    name = font.getName();
    setFont( new Font( name, Font.PLAIN, 12));
    setLayout(new FlowLayout(FlowLayout.LEFT));
    ch1=new Choice();
    ch2=new Choice();
    // The locals shadow the fields of the same names, so the labels come from either the Japanese
    // fields or the English ones.
    if(language){
      jitem1=this.jitem1;
      jitem2=this.jitem2;
      jitem3=this.jitem3;
      jitem4=this.jitem4;
      jitem5=this.jitem5;
      jitem6=this.jitem6;
      jitem7=this.jitem7;
      jb1=this.jb1;
    }
    else{
      jitem1=eitem1;
      jitem2=eitem2;
      jitem3=eitem3;
      jitem4=eitem4;
      jitem5=eitem5;
      jitem6=eitem6;
      jitem7=eitem7;
      jb1=eb1;
    }
    ch1.add(jitem1);
    ch1.add(jitem2);
    ch1.add(jitem3);
    ch1.addItemListener(this);
    ch2.add(jitem4);
    ch2.add(jitem5);
    ch2.add(jitem6);
    ch2.add(jitem7);
    ch2.addItemListener(this);
    bu1=new Button(jb1);
    bu1.addActionListener(this);
    add(bu1);
    add(ch1);
    add(ch2);
    // Matches the first entry of ch2, which a new Choice shows as selected.
    wall=wallrock;
    validate();
  }
  /**
   * Skips the default background clear; paint covers the whole area from its buffer, which avoids
   * flicker.
   */
  public void update(Graphics g){paint(g);}
  /**
   * Holds the same lock as the timer and mouse handler, so a reset never interleaves with a move;
   * hrchanged restarts the player's clock.
   */
  public synchronized void newgameshori(){
    hr=0;
    hrchanged=true;
    initshori();
    repaint();
  }
  public void itemStateChanged(ItemEvent e){
    // Labels are compared against the set for the current language, mapping difficulty to level 3,
    // 9 or 10 and background to one of the four wall images.
    String item=(String)e.getItem();
    if((language&&item.equals(jitem1)) || (!language&&item.equals(eitem1))){
      level=3;
      repaint();
    }
    else if((language&&item.equals(jitem2)) || (!language&&item.equals(eitem2))){
      // Scores never exceed 8, so a limit of 9 lets com always take a best-scoring cell; above 8
      // the level is also left alone by com's adjustment.
      level=9;
      repaint();
    }
    else if((language&&item.equals(jitem3)) || (!language&&item.equals(eitem3))){
      // Level 10 additionally makes com look one move ahead.
      level=10;
      repaint();
    }
    else if((language&&item.equals(jitem4)) || (!language&&item.equals(eitem4))){
      wall=wallrock;
      repaint();
    }
    else if((language&&item.equals(jitem5)) || (!language&&item.equals(eitem5))){
      wall=wallgrainofwood;
      repaint();
    }
    else if((language&&item.equals(jitem6)) || (!language&&item.equals(eitem6))){
      wall=wallmarble;
      repaint();
    }
    else if((language&&item.equals(jitem7)) || (!language&&item.equals(eitem7))){
      wall=wallsimple;
      repaint();
    }
  }
  public void actionPerformed(ActionEvent event){
    String Command=event.getActionCommand();
    // A button's action command defaults to its label, which is compared for the current language.
    if(language && Command.equals(jb1) || !language && Command.equals(eb1))newgameshori();
  }
//***********************************************再描画***
  public void paint(Graphics g){
    int x;
    // Everything is drawn into a new off-screen image first and copied in one call.
    Image Gbuf=createImage(mywidth,myheight);
    Graphics Gb=Gbuf.getGraphics();
    Font font,f;
    String Fontname;
    font=g.getFont();
    Fontname=font.getName();
    f=new Font(Fontname, Font.PLAIN, 12);
    Gb.setFont(f);
    // Plays the sound man queued for the last move once, then clears it so later repaints stay
    // silent.
    if(sc!=null){sc.play();sc=null;}
    Gb.drawImage(wall,0,0,this);
    Gb.drawImage(fowlogo,270,1,this);
    if(language)Gb.drawString("次",288,80);
    else Gb.drawString("NEXT",280,80);
    Gb.drawString(""+you,280,140);
    Gb.drawString(""+com,280,180);
    Gb.drawString(""+p[0],288,160);Gb.drawString(""+p[1],288,200);
    Gb.drawString(""+lev+" "+level,278,240);
    Gb.drawString(msg,16,272);
    Gb.drawString(msg2,16,284);
    Gb.drawString(msg3,16,296);
    Gb.setFont(new Font(Fontname, Font.BOLD, 12));
    Gb.drawString(msg4,16,308);
    Gb.setFont(f);
    Gb.drawString(msg5,16,326);
    // Cell (x,y) is drawn at (x*32+16, y*32+56).
    for(x=0;x<8;x++){
      for(int y=0;y<6;y++){
        switch(data[x][y]){
          case 0:Gb.drawImage(kara,x*32+16,y*32+32+8+16,this);break;
          case 1:Gb.drawImage(fire,x*32+16,y*32+32+8+16,this);break;
          case 2:Gb.drawImage(oil,x*32+16,y*32+32+8+16,this);break;
          case 3:Gb.drawImage(water,x*32+16,y*32+32+8+16,this);break;
          case 4:Gb.drawImage(truck,x*32+16,y*32+32+8+16,this);break;
          default:Gb.drawImage(kinsi,x*32+16,y*32+32+8+16,this);break;
        }
      }
    }
    for(x=0;x<3;x++){
      switch(nexts[x]){
        case 0:Gb.drawImage(kara,16*x+272,88,this);break;
        case 1:Gb.drawImage(fire,16*x+272,88,this);break;
        case 2:Gb.drawImage(oil,16*x+272,88,this);break;
        case 3:Gb.drawImage(water,16*x+272,88,this);break;
        case 4:Gb.drawImage(truck,16*x+272,88,this);break;
        default:Gb.drawImage(kinsi,16*x+272,88,this);break;
      }
    }
    // The pointer sits beside the label of the side to move; none is drawn once the game has
    // ended.
    if(hr==0 && status!=2){
      Gb.drawImage(pointer,mywidth-20,128,this);
    }
    else if(hr==1 && status!=2){
      Gb.drawImage(pointer,mywidth-20,128+40,this);
    }
    g.drawImage(Gbuf,0,0,null);
    // Marks the board shown, keeping 2 so an ended game stays ended.
    if(status!=2)status=1;
  }
//*********************************************マウスボタン監視*********
  public void mouseExited(MouseEvent evt){};
  public void mouseEntered(MouseEvent evt){};
  public synchronized void mouseReleased(MouseEvent evt){
    int x=evt.getX();
    int y=evt.getY();
    int i;
      // Clicks count only on the player's turn in a running game.
      if(hr==0 && status!=2){
        // Inverts the drawing offsets: pixel (100,130) gives column 84/32=2 and row 74/32=2. floorDiv
        // keeps the margins left of and above the board negative, so they are refused.
        i=man(Math.floorDiv(x-16,32),Math.floorDiv(y-32-8-16,32));
        // 1 hands the turn to the computer; a negative result ends the game, and since status is
        // then 2 the timer makes no move; 0, an occupied or off-board cell, is ignored.
        if(i==1){msg="";msg2="";msg3="";msg4="";hr=1;hrchanged=true;repaint();}
        else if(i<0){hr=1;hrchanged=true;repaint();}
      }
  };
  public void mousePressed(MouseEvent evt){};
  public void mouseClicked(MouseEvent evt){};
  // places nexts[2] on cell (x,y); returns 0 if not allowed, 1 if the game goes on, -1/-2 when it ends
  int man(int x,int y){
    int i,tmp=0;

    // Range check first so the data lookup never runs off the board; off-board or occupied cells
    // return 0 with no change.
    if(x>=0 && x<8 && y>=0 && y<6 && data[x][y]==0){
      // tmp counts the pieces set on fire
      int neighbour,putouts=0;
      setmawaris(x,y);
      for(i=0;i<8;i++){
        if(mawaris[i]!=48){
          // A neighbour index n is column n%8 and row n/8: 13 is cell (5,1).
          neighbour=data[mawaris[i]%8][mawaris[i]/8];
          switch(nexts[2]){
            // Fire lights each oil neighbour and quenches each water neighbour, leaving a 5 that
            // keeps that cell filled for the rest of the game.
            case 1:
              if(neighbour==2){tmp++;data[mawaris[i]%8][mawaris[i]/8]=1;}
              else if(neighbour==3){putouts++;data[mawaris[i]%8][mawaris[i]/8]=5;}
              break;
            // Oil counts each fire neighbour as an ignition; the neighbours stay as they are, and
            // the oil itself becomes fire below.
            case 2:
              if(neighbour==1){tmp++;}
              break;
            case 3:
              if(neighbour==1){putouts++;data[mawaris[i]%8][mawaris[i]/8]=0;}
              break;
            // Truck clears oil neighbours.
            case 4:
              if(neighbour==2){putouts++;data[mawaris[i]%8][mawaris[i]/8]=0;}
              break;
          }
        }
      }
      // The placed cell stays empty whenever anything was put out, and becomes fire if it only lit
      // something. The sound is ju when put-outs outnumber fires, else bo; a quiet placement plays
      // ton.
      if(putouts>0){
        data[x][y]=0;
        if(putouts>tmp)sc=ju;
        else sc=bo;
      }
      else if(tmp>0){
        data[x][y]=1;
        sc=bo;
      }
      else{
        sc=ton;
        data[x][y]=nexts[2];
      }
      int nextbest;
      // Shifts the queue so the old nexts[1] becomes the next side's piece.
      nexts[2]=nexts[1];
      nexts[1]=nexts[0];
      nexts[0]=(int)(Math.random() * 3)+1;
      nextbest=getmaxp(nexts[2]);
      // nextbest is the best score the side moving next can reach with its piece on the board as it
      // now stands.
      if(hr==0)chance-=nextbest;
      else chance+=nextbest;
      // Example: after the player's move chance is 2 and the computer's best reachable score is
      // -2, so chance becomes 4; the new nexts[0] is then the type with the highest best score,
      // which, with turns alternating, the computer places three moves later.
      if(chance>=4){if(hr==0)nexts[0]=getmaxmaxp();else nexts[0]=getminmaxp();chance=0;}
      else if(chance<=-4){if(hr==0)nexts[0]=getminmaxp();else nexts[0]=getmaxmaxp();chance=0;}
      // Score for the mover is put-outs minus fires lit, so it can fall: fire next to two oil and
      // one water gives 1 - 2 = -1.
      p[hr]+=putouts-tmp;
      tmp=1;
      // tmp is reused as a flag: it stays 1 only if no cell is empty.
      for(i=0;i<8*6 && tmp==1;i++){
        if(data[i%8][i/8]==0)tmp=0;
      }
      //****VICTORY
      if(tmp==1){
        // On a full board the higher score wins; equal scores are a draw, which only raises game.
        if(p[0]>p[1]){
          win[0]++;
          if(language){
            msg=you+"の勝ち";
            msg2=""+p[0]+" "+you+" - "+com+" "+p[1];
            msg3=you+" "+game+" 戦 ";
            msg3=msg3+win[0]+" 勝";
            msg3=msg3+" "+win[1]+" 敗";
            // Draws are not stored; they are the games so far less wins and defeats.
            if(game>win[0]+win[1])msg3=msg3+(game-win[0]-win[1])+"分";
            msg4="もう一度遊ぶときは\""+jb1+"\"をクリックしてね";
          }
          else{
            msg=you+" were superior to "+com+"!";
            msg2=""+p[0]+" "+you+" - "+com+" "+p[1];
            msg3=you+" were "+game+" game"+times(game);
            msg3=msg3+" play "+win[0]+" win"+times(win[0]);
            msg3=msg3+" "+win[1]+" defeat"+times(win[1]);
            if(game>win[0]+win[1])msg3=msg3+" draw"+times(game-win[0]-win[1])+".";
            else msg3=msg3+".";
            msg4="Click \""+eb1+"\" to play once again.";
          }
          // Raising game and setting status 2 ends the game; only newgameshori starts a new board.
          game++;
          status=2;
          return -1;
        }
        else if(p[1]>p[0]){
          win[1]++;
          if(language){
            msg=com+"の勝ち";
            msg2=""+p[1]+" "+com+" - "+you+" "+p[0];
            msg3=you+" "+game+" 戦 ";
            msg3=msg3+win[0]+" 勝";
            msg3=msg3+" "+win[1]+" 敗";
            if(game>win[0]+win[1])msg3=msg3+(game-win[0]-win[1])+"分";
            msg4="もう一度遊ぶときは\""+jb1+"\"をクリックしてね";
          }
          else{
            msg=you+" fell behind "+com+"!";
            msg2=""+p[1]+" "+com+" - "+you+" "+p[0];
            msg3=you+" were "+game+" game"+times(game);
            msg3=msg3+" play "+win[0]+" win"+times(win[0]);
            msg3=msg3+" "+win[1]+" defeat"+times(win[1]);
            if(game>win[0]+win[1])msg3=msg3+" draw"+times(game-win[0]-win[1])+".";
            else msg3=msg3+".";
            msg4="Click \""+eb1+"\" to play once again.";
          }
          game++;
          status=2;
          return -1;
        }
        else{
          if(language){
            msg="引き分け";
            msg2=""+p[1]+" "+com+" - "+you+" "+p[0];
            msg3=you+" "+game+" 戦";
            msg3=msg3+" "+win[0]+" 勝";
            msg3=msg3+" "+win[1]+" 敗";
            if(game>win[0]+win[1])msg3=msg3+(game-win[0]-win[1])+"分";
            msg4="もう一度遊ぶときは\""+jb1+"\"をクリックしてね";
            }
            else{
              msg=com+" tied "+you+"!";
              msg2=""+p[1]+" "+com+" - "+you+" "+p[0];
              msg3=you+" were "+game+" game"+times(game);
              msg3=msg3+" play "+win[0]+" win"+times(win[0]);
              msg3=msg3+" "+win[1]+" defeat"+times(win[1]);
              if(game>win[0]+win[1])msg3=msg3+" draw"+times(game-win[0]-win[1])+".";
              else msg3=msg3+".";
              msg4="Click \""+eb1+"\" to play once again.";
            }
            game++;
            status=2;
            return -1;
          }
        }
        else{
          // Before the board is full, a lead of more than 20 ends the game early: 31 to 10 does,
          // 30 to 10 does not.
          if(p[0]>p[1]+20){
            win[0]++;
            if(language){
              msg=you+"のコールド勝ち";
              msg2=""+p[0]+" "+you+" - "+com+" "+p[1];
              msg3=you+" "+game+" 戦 ";
              msg3=msg3+win[0]+" 勝";
              msg3=msg3+" "+win[1]+" 敗";
              if(game>win[0]+win[1])msg3=msg3+(game-win[0]-win[1])+"分";
              msg4="もう一度遊ぶときは\""+jb1+"\"をクリックしてね";
            }
            else{
              msg=you+" were superior to "+com+" in a called game!";
              msg2=""+p[0]+" "+you+" - "+com+" "+p[1];
              msg3=you+" were "+game+" game"+times(game);
              msg3=msg3+" play "+win[0]+" win"+times(win[0]);
              msg3=msg3+" "+win[1]+" defeat"+times(win[1]);
              if(game>win[0]+win[1])msg3=msg3+" draw"+times(game-win[0]-win[1])+".";
              else msg3=msg3+".";
              msg4="Click \""+eb1+"\" to play once again.";
            }
            game++;
            status=2;
            return -2;
          }
          else if(p[1]>p[0]+20){
            win[1]++;
            if(language){
              msg=com+"のコールド勝ち";
              msg2=""+p[1]+" "+com+" - "+you+" "+p[0];
              msg3=you+" "+game+" 戦 ";
              msg3=msg3+win[0]+" 勝";
              msg3=msg3+" "+win[1]+" 敗";
              if(game>win[0]+win[1])msg3=msg3+(game-win[0]-win[1])+"分";
              msg4="もう一度遊ぶときは\""+jb1+"\"をクリックしてね";
            }
            else{
              msg=you+" fell behind "+com+" in a called game!!";
              msg2=""+p[1]+" "+com+" - "+you+" "+p[0];
              msg3=you+" were "+game+" game"+times(game);
              msg3=msg3+" play "+win[0]+" win"+times(win[0]);
              msg3=msg3+" "+win[1]+" defeat"+times(win[1]);
              if(game>win[0]+win[1])msg3=msg3+" draw"+times(game-win[0]-win[1])+".";
              else msg3=msg3+".";
              msg4="Click \""+eb1+"\" to play once again.";
            }
            game++;
            status=2;
            return -2;
          }
        }
        // The move stood and the game goes on.
        return 1;
    }
    return 0;
  }
  /**
   * Piece type from 1 to 3 whose best reachable score on the current board is highest; >= lets a
   * later type win a tie, and since every score is at least -8 the first type always replaces the
   * nexts[0] default.
   */
  int getmaxmaxp(){
    int i,a=-8,b=nexts[0];
    for(i=1;i<=3;i++){
      int tmp;
      tmp=getmaxp(i);
      if(tmp>=a){
        a=tmp;b=i;
      }
    }
    return b;
  }
  /**
   * The same search for the lowest best score; ties go to the later type as well.
   */
  int getminmaxp(){
    int i,a=8,b=nexts[0];
    for(i=1;i<=3;i++){
      int tmp;
      tmp=getmaxp(i);
      if(tmp<=a){
        a=tmp;b=i;
      }
    }
    return b;
  }
  /**
   * Best net score, put-outs minus ignitions, that type could make on any empty cell. Returns -8
   * when no cell is empty.
   */
  int getmaxp(int type){
    // Each score lies between -8 and 8, as a cell has at most eight neighbours.
    int i,j,a=-8,b=0;int[] c={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    for(i=0;i<8;i++){
      for(j=0;j<6;j++){
        if(data[i][j]==0){
          int putouts,ignitions=0;
          setmawaris(i,j);
          putouts=0;ignitions=0;
          for(int k=0;k<8;k++){
            if(mawaris[k]!=48){
              int neighbour;
              neighbour=data[mawaris[k]%8][mawaris[k]/8];
              switch(type){
                case 1:
                  if(neighbour==2)ignitions++;
                  else if(neighbour==3)putouts++;
                  break;
                case 2:
                  if(neighbour==1)ignitions++;
                  break;
                case 3:
                  if(neighbour==1)putouts++;
                  break;
                case 4:
                  if(neighbour==2)putouts++;
                  break;
              }
            }
          }
          if(a<putouts-ignitions){a=putouts-ignitions;b=0;c[b++]=i+j*8;}
          else if(a==putouts-ignitions){c[b++]=i+j*8;}
        }
      }
    }
    return a;
  }
  /**
   * Chooses and plays the computer's move for piece nexts[2]. It first collects all empty cells
   * whose score is the highest not above limit, then either picks one at random or, at level 10,
   * keeps those that leave the player's next piece the weakest best reply.
   */
  void com(){
    int i, j, a = -8, a2 = -8, e2 = 8, a5 = 8;
    int b, b2, b3, e, limit;
    int[] c = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    int[] d = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    int[] c2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    int[] d2 = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    b2 = 8;
    b3 = 0;
    b = 0;
    // At level 3 the computer takes cells scoring at most 3 even when better ones exist: with
    // cells scoring 5 and 2, only the 2 is collected.
    limit = level;
    // collect the best moves whose score does not exceed the level, raising the limit until one is found
    do {
      for (i = 0; i < 8; i++) {
        for (j = 0; j < 6; j++) {
          int putouts = 0, ignitions = 0;
          if (data[i][j] == 0) {
            setmawaris(i, j);
            for (int k = 0; k < 8; k++) {
              if (mawaris[k] != 48) {
                int neighbour;
                neighbour = data[mawaris[k] % 8][mawaris[k] / 8];
                switch (nexts[2]) {
                case 1:
                if (neighbour == 2) {
                    ignitions++;
                } else if (neighbour == 3) {
                    putouts++;
                }
                break;
                case 2:
                if (neighbour == 1) {
                    ignitions++;
                }
                break;
                case 3:
                if (neighbour == 1) {
                    putouts++;
                }
                break;
                case 4:
                if (neighbour == 2) {
                    putouts++;
                }
                break;
                }
              }
            }
            // a only ever takes values within limit, so the equality branch keeps c within limit
            // too.
            if (a < putouts - ignitions && putouts - ignitions <= limit) {
              a = putouts - ignitions;
              b = 0;
              c[b++] = i + j * 8;
            } else if (a == putouts - ignitions) {
              c[b++] = i + j * 8;
            }
            if (a5 > putouts - ignitions) {
              a5 = putouts - ignitions;
              b2 = 0;
              d2[b2++] = i + j * 8;
            } else if (a5 == putouts - ignitions) {
              d2[b2++] = i + j * 8;
            }
          }
        }
      }
      // If every empty cell scores above limit, the limit rises by one and the scan repeats; the
      // loop leaves only once a cell is collected, so an empty cell must exist, which holds while
      // status is not 2.
      if (b==0) {
        limit++;
        if (limit > 8) {
          limit = 8;
        }
      } else {
        break;
      }
    } while (true);
    // Below level 10 any of the collected cells may be played with equal chance.
    if (level < 10) {
      e = c[(int) (Math.random() * b)];
    } else {
      // Level 10: e runs over the candidates in c rather than over cells.
      for (e = 0; e < b; e++) {
        int neighbour;
        for (i = 0; i < 8; i++) {
          for (j = 0; j < 6; j++) {
            datatmp[i][j] = data[i][j];
          }
        }
        // Works on a fresh copy of the board and applies the neighbour changes man would make for
        // this candidate.
        setmawaris(c[e] % 8, c[e] / 8);
        for (int k = 0; k < 8; k++) {
          if (mawaris[k] != 48) {
            neighbour = datatmp[mawaris[k] % 8][mawaris[k] / 8];
            switch (nexts[2]) {
            case 1:
            if (neighbour == 2) {
                datatmp[mawaris[k] % 8][mawaris[k] / 8] = 1;
            } else if (neighbour == 3) {
                datatmp[mawaris[k] % 8][mawaris[k] / 8] = 5;
            }
            break;
            case 2:
            break;
            case 3:
            if (neighbour == 1) {
                datatmp[mawaris[k] % 8][mawaris[k] / 8] = 0;
            }
            break;
            case 4:
            if (neighbour == 2) {
                datatmp[mawaris[k] % 8][mawaris[k] / 8] = 0;
            }
            break;
            }
          }
        }
        // Best score for nexts[1], the piece the player will hold after this move shifts the
        // queue.
        b2 = 0;
        a2 = -8;
        for (i = 0; i < 8; i++) {
          for (j = 0; j < 6; j++) {
            int putouts = 0, ignitions = 0;
            if (datatmp[i][j] == 0) {
              setmawaris(i, j);
              for (int k = 0; k < 8; k++) {
                if (mawaris[k] != 48) {
                  neighbour = datatmp[mawaris[k] % 8][mawaris[k] / 8];
                  switch (nexts[1]) {
                  case 1:
                  if (neighbour == 2) {
                      ignitions++;
                  } else if (neighbour == 3) {
                      putouts++;
                  }
                  break;
                  case 2:
                  if (neighbour == 1) {
                      ignitions++;
                  }
                  break;
                  case 3:
                  if (neighbour == 1) {
                      putouts++;
                  }
                  break;
                  case 4:
                  if (neighbour == 2) {
                      putouts++;
                  }
                  break;
                  }
                }
              }
              if (a2 < putouts - ignitions) {
                a2 = putouts - ignitions;
                b2 = 0;
                c2[b2++] = i + j * 8;
              } else if (a2 == putouts - ignitions) {
                c2[b2++] = i + j * 8;
              }
            }
          }
        }
        // Keeps the candidates that give the player the lowest best score, storing their positions
        // within c in d.
        if (e2 > a2) {
          e2 = a2;
          b3 = 0;
          d[b3++] = e;
        } else if (e2 == a2) {
          d[b3++] = e;
        }
      }
      // Random choice among those tied candidates.
      e = c[d[(int) (Math.random() * b3)]];
    }
    // man runs with hr still 1, so the score, chance balance and end checks count this as the
    // computer's move.
    man(e % 8, e / 8);
    // Adjusts only levels 8 and below, after the move: three computer moves in a row ending with
    // the computer more than 10 ahead lower the level by one, down to 1, and the same run with the
    // player ahead raises it, up to 8.
    if (level <= 8) {
      if (p[0] + 10 < p[1]) {
        series++;
        // Compared with == so one streak changes the level once; the counter keeps growing until
        // the lead falls back to 10 or less.
        if (series == 3) {
          if (--level < 1) {
            level = 1;
          }
        }
      } else {
        series = 0;
      }
      if (p[1] + 10 < p[0]) {
        series2++;
        if (series2 == 3) {
          if (++level > 8) {
            level = 8;
          }
        }
      } else {
        series2 = 0;
      }
    }
  }
  // plays the worst move for the player when the time limit runs out
  void katte(){
    // a starts at 8, the highest possible score, so the first empty cell is always collected.
    int i,j,a=8,b=0;
    int[] c={0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
    for(i=0;i<8;i++){
      for(j=0;j<6;j++){
        if(data[i][j]==0){
          int putouts,ignitions=0;
          setmawaris(i,j);
          putouts=0;ignitions=0;
          for(int k=0;k<8;k++){
            if(mawaris[k]!=48){
              int neighbour;
              neighbour=data[mawaris[k]%8][mawaris[k]/8];
              switch(nexts[2]){
                case 1:
                  if(neighbour==2)ignitions++;
                  else if(neighbour==3)putouts++;
                  break;
                case 2:
                  if(neighbour==1)ignitions++;
                  break;
                case 3:
                  if(neighbour==1)putouts++;
                  break;
                case 4:
                  if(neighbour==2)putouts++;
                  break;
              }
            }
          }
          if(a>putouts-ignitions){a=putouts-ignitions;b=0;c[b++]=i+j*8;}
          else if(a==putouts-ignitions){c[b++]=i+j*8;}
        }
      }
    }
    // Random choice among the equally lowest-scoring cells.
    i=c[(int)(Math.random() * b)];
    i=man(i%8,i/8);
    // hr is set back to 0 here, but the timer sets it to 1 right after this returns, so the
    // computer moves next.
    if(i==1){
      msg="";msg2="";msg3="";msg4="";
      hr=0;hrchanged=true;
    }
    else if(i<0){repaint();hr=0;hrchanged=true;}
  }
  /**
   * Plural suffix for the English messages: 1 gives "", 2 gives "s"; 0 also gives "".
   */
  String times(int num){return (num>1?"s":"");}

  // neighbour cells as x+y*8; 48 marks a position outside the board
  public void setmawaris(int x,int y){
    mawaris[0]=x-1+(y-1)*8;
    mawaris[1]=x+(y-1)*8;
    mawaris[2]=x+1+(y-1)*8;
    mawaris[3]=x-1+y*8;
    mawaris[4]=x+1+y*8;
    mawaris[5]=x-1+(y+1)*8;
    mawaris[6]=x+(y+1)*8;
    mawaris[7]=x+1+(y+1)*8;
    // Edges must be masked because the flat index wraps: left of (0,1) would be 0-1+8 = 7, which
    // is cell (7,0). Corners are covered by two of these checks together.
    if(x==0){mawaris[0]=48;mawaris[3]=48;mawaris[5]=48;}
    if(x==7){mawaris[2]=48;mawaris[4]=48;mawaris[7]=48;}
    if(y==0){mawaris[0]=48;mawaris[1]=48;mawaris[2]=48;}
    if(y==5){mawaris[5]=48;mawaris[6]=48;mawaris[7]=48;}
  }
}
