/*
 * Runs a GL game as a scene machine. onSurfaceChanged fits a centered 2:3 viewport and, the first
 * time, loads five sprite sheets, builds the game objects and resets the game. Each onDrawFrame
 * clears the viewport, and drawFrame dispatches on scene; the two game scenes then dispatch on
 * gameState, going from BEFORE_GAME through the intro to PLAYING_GAME and on to MISS_GAME,
 * STOPPING_GAME or RESULT_GAME. Touches come in through onTouch and onTouchAt and change scene or
 * gameState, and drawing reads those fields on the next frame. Times are seconds of
 * SystemClock.uptimeMillis measured against startTime, stateStartTime and missTime; startTime and
 * shojiAnim are static so restartGame and resetStartTime can reach them, and work for the UI side
 * is posted as small Runnable tasks to handler.
 */
package jp.d2c.pospos2;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import jp.d2c.db.GraphDrawer;
import jp.d2c.log.Logger;
import jp.d2c.sns.PosPosGameApplication;

/**
 * Draws every scene from the frame callback. scene picks the screen, and gameState picks the
 * phase within a game.
 */
public class PosPosRenderer implements GLRenderer
{
    /**
     * Set at the end of loadTextures; once true, onSurfaceChanged does not load again.
     */
    public boolean texturesLoaded;

    /**
     * The hosting view: it supplies resources and receives hideSplash, onIdle and postTwitter from
     * this class and its tasks.
     */
    PosPosShoji shoji;
    /**
     * Viewport size and offset in pixels, computed in onSurfaceChanged and reapplied by
     * setupViewport on every frame.
     */
    private int viewWidth;
    private int viewHeight;

    private int viewX;
    private int viewY;
    
    /**
     * Uptime in seconds of the last miss, or of the tap that finished a time attack.
     */
    private float missTime;
    
    /**
     * True from loadTextures until the opening title animation ends; while true, drawFrame plays
     * drawTitleScreen and onTouch drops all input.
     */
    public boolean pendingTitleTransition = false;

	/**
	 * Seconds the title stays centered before it slides to its resting offset.
	 */
	private static float titleDuration = 6.0f;

    private float endlessTotal;

    /**
     * Phase inside a game scene; resetGame puts it back to BEFORE_GAME.
     */
    private GameState gameState;

    private Context mContext;
    
    private Resources mResources;
    
    /**
     * Seconds from startTime to the tap that finished the time attack.
     */
    private float resultTime;
  
    private SpriteRenderer	posposTextures;
    private SpriteRenderer	kamiTextures;
    private SpriteRenderer	stageTextures;
    private SpriteRenderer	titleTextures;
    private SpriteRenderer	buttonTextures;
    
    // Shoji animations: the playing field and the two side panels
    private ShojiGroup leftShojiAnim;
    private ShojiGroup rightShojiAnim;
    /**
     * The main playing field. It is static so that restartGame can use it, and it stays null until
     * initGameObjects runs.
     */
    private static ShojiGroup shojiAnim;
    /**
     * Uptime in seconds at which the current game, intro step or title loop began; many paths
     * reset it, including the title cross-fade loop.
     */
    private static float startTime;
    /**
     * Set when the intro hands over to play; while it is true, drawTimeAttackState passes zero
     * instead of the elapsed time to drawPlayingScene.
     */
    private static boolean gameStarted = false;
    /**
     * Uptime at which the current slide or post-miss phase began; the side panels and drawMain
     * animate relative to it.
     */
    private float stateStartTime;
    
    private TimeAttackHud timeGauge;
    private HudRenderer endlessGauge;

    private BackgroundLayer background;
    
    public Handler handler = new Handler();
    
    private RecordsBoard recordsView;
    
    private ResultBoard resultView;
    
    public SceneType scene;
	
    /**
     * drawFrame draws nothing until initGameObjects sets this.
     */
    private boolean initialized = false;
    /**
     * Makes sure the time-attack finish or timeout is handled once per game; resetGame clears it.
     */
    private boolean scoreSaved;
    
    private TitleMenu titleMenuView;
    
    /**
     * Asks the next scoreboard frame to rebuild the list texture and graph, which must happen on
     * the GL thread.
     */
    private boolean needBitmap = false;
    /**
     * Set during the zoom part of drawIntro; decides whether reaching the end of the intro starts
     * play or replays the intro.
     */
    private boolean introStarted = false;
    
    private PosPosGameApplication app;
    
    private SettingBoard settingView;
    
    private BackButton backButtonView;

    /**
     * Set by the result screen's share button; captureSnapshot consumes it on the next result
     * frame.
     */
    private boolean snapshotRequested = false;
    /**
     * Chooses which of the two title backgrounds is shown; drawTitleBackground flips it every 31
     * seconds.
     */
    private boolean flashToggle;

    /**
     * The Handler field is made here with no looper argument, so this must run on a thread that
     * has a Looper, and tasks posted to it run there. The application comes from
     * AppGlobals.activity, not from context, and nothing is loaded until onSurfaceChanged.
     */
    public PosPosRenderer(Activity context, PosPosShoji view) {
    	AppGlobals.log("PosPosGameRenderer", "renderer constract.");
        mContext = context;
        shoji = view;
        mResources = shoji.getResources();
        app = (PosPosGameApplication)AppGlobals.activity.getApplication();
        pendingTitleTransition = false;
        scene = SceneType.TITLE_MENU;
        texturesLoaded = false;
     }
    
    private void drawBackground(GL10 gl, float dt) {
    	background.draw(gl, dt, 1.0f);
    }
    
    /**
     * Opens file from the app's assets and hands the stream to sprite.load; a failure is logged
     * and loading of the other sheets goes on.
     */
    private void loadPlist(SpriteRenderer sprite, String file, InputStream in) {
		AssetManager mngr = mResources.getAssets();
		try {
			sprite.load(mngr.open(file));
		} catch (Exception e) {
			Logger.logException("PosPosGameRenderer", "loadPlist", e);
		}    	
    }
    
    /**
     * Draws the two side panels, the gauge for the current mode and the floor strip. dt is the
     * elapsed game time shown by the gauges, while the panels animate from stateStartTime.
     */
    private void drawPlayingScene(GL10 gl, float dt) {
        float time = SystemClock.uptimeMillis() / 1000.0f - stateStartTime;
        leftShojiAnim.drawShifted(gl, time, -1.595f, 0.0f);
        rightShojiAnim.drawShifted(gl, time, 1.595f, 0.0f);
        if (scene == SceneType.GAME_TIMEATTACK) {
        	// At 99.999 s the gauge is pinned at 99999 ms, and scoreSaved lets the timeout fire on
        	// one frame only.
        	if (dt >= 99.999f) {
        		timeGauge.draw(gl, 99999L, shojiAnim.getSlideCount());
            	if (!scoreSaved) {
            		scoreSaved = true;
            		onTimeAttackTimeout(dt);
            	}
        	} else {
        		// The gauge takes whole milliseconds: 12.3456 s is shown as 12345.
        		timeGauge.draw(gl, (long)(dt*1000), shojiAnim.getSlideCount());
        	}
        } else if (scene == SceneType.GAME_ENDLESS) {
        	endlessGauge.drawHud(gl, shojiAnim.getGoodCount(), dt);
        }
        posposTextures.draw(gl, "sj_room_btm.png", 0.0f, -1.3156f, 2.0f, 0.3687f);
    }
  
    /**
     * Drops taps during a miss, the result and the intro, and while the field is sliding;
     * otherwise judges the tap. A miss enters MISS_GAME, and a correct tap that brings a time
     * attack to AppGlobals.chipCount slides saves the time and shows the result.
     */
    private void handleGameTap(float x, float y) {
        if(gameState == GameState.MISS_GAME) {
            AppGlobals.log("PosPosGameRenderer", "-- gameState == GameState.MISS_GAME");
            return;
        }
        if(gameState == GameState.RESULT_GAME ||
           gameState == GameState.BEFORE_GAME) {
            AppGlobals.log("PosPosGameRenderer", "-- gameState == RESULT_GAME");
            return;
        }		
        
        // Tap time in seconds since the game clock started, which is what judgeTap compares
        // against.
        float tt = SystemClock.uptimeMillis() / 1000.0f - startTime;
        if (shojiAnim.isSliding()) {
        	return;
        }
        
        ShojiResult result = shojiAnim.judgeTap(x, y, tt);
        // Only SHOJI_NEXT_TO and SHOJI_MISS reach the pause-or-continue step below; any other
        // result returns with no change.
        if (result == ShojiResult.SHOJI_NEXT_TO) {
            // Time attack ends once the target count is reached
            if(scene == SceneType.GAME_TIMEATTACK) {
            	if (shojiAnim.getSlideCount() >= AppGlobals.chipCount) {
                	AppGlobals.log("PosPosGameRenderer", "\u305f\u3044\u3080\u3042\u305f\u3063\u304f : \u30b2\u30fc\u30e0\u7d42\u308f\u308a---");
                	// Setting this here keeps drawPlayingScene's 99.999 s timeout from firing
                	// after the goal was reached.
                	scoreSaved = true;
            		missTime = SystemClock.uptimeMillis() / 1000.0f;
                	// Example: a game started at 100.0 s uptime and finished at 112.5 s gives
                	// resultTime 12.5.
                	resultTime = missTime - startTime;
                  	HistoryController.getInstance().saveScore(resultTime, "name");
                  	AppGlobals.log("PosPosGameRenderer", "saveTimeScore --");
             		SoundManager.getInstance().playRank(HistoryController.getInstance().getRank());
             		AppGlobals.log("PosPosGameRenderer", "sound playResult --");
                    PosPosShoji.alignAdTop();
                    AppGlobals.log("PosPosGameRenderer", "setPositionToTopAdView --");
                    AppGlobals.debugLog("/finishedTimeAttack");
                    AppGlobals.log("PosPosGameRenderer", "trackPageView --");
                    
                    resultView.setupResult(scene, resultTime);

                    gameState = GameState.RESULT_GAME;
            	}
            }
            
        } else if (result != ShojiResult.SHOJI_MISS) {
        	return;
        } else {
        	gameState = GameState.MISS_GAME;
        	// Starts the one-second miss mark that drawEndlessState times.
        	missTime = SystemClock.uptimeMillis() / 1000.0f;
        }
        
        // In endless mode a pending achievement pauses the game
        if(scene == SceneType.GAME_ENDLESS && AchievementController.getInstance().dirty) {
            SoundManager.getInstance().pauseBgm();
            AchievementController.getInstance().active = true;
            AchievementController.getInstance().setScroll(SystemClock.uptimeMillis() / 1000.0f - startTime);
            // drawEndlessState resumes play once the achievement clears active.
            gameState = GameState.STOPPING_GAME;
        } else {
            // Advances the marks and restarts the slide clock; this runs after a miss and after a
            // finished time attack too.
            shojiAnim.updateMarks();
            stateStartTime = SystemClock.uptimeMillis() / 1000.0f;
        }
    }

    /**
     * The intro runs on dt, seconds since startTime, in multiples of the slide width, which
     * resetGame sets to 0.5, so the steps fall at 1, 1.5 and 2 s. Before 1 s the background zooms
     * from 1.9 down to 1.0 and introStarted is set; up to 1.5 s stateStartTime follows the clock,
     * so the panels are drawn at time zero; from 2 s on the game starts.
     */
    private void drawIntro(GL10 gl, float dt) {
       	gl.glPushMatrix();
    	if (dt >= (shojiAnim.getSlideWidth() * 4.0f)) {
    		// If the zoom part never ran, only the clocks restart, which sends dt back to zero and
    		// replays the intro.
    		if (!introStarted) {
    			startTime = SystemClock.uptimeMillis() / 1000.0f;
    			stateStartTime = SystemClock.uptimeMillis() / 1000.0f;
    		} else {
        		AppGlobals.log("PosPosGameRenderer", " -- \u30b2\u30fc\u30e0\u958b\u59cb -- ");
        		// startTime restarts here, so play time is counted from the end of the intro.
        		gameState = GameState.PLAYING_GAME;
        		startTime = SystemClock.uptimeMillis() / 1000.0f;
        		shojiAnim.resetSlideCount();
        		gameStarted = true;
    		}
    	} else if (dt < (shojiAnim.getSlideWidth() * 2.0f)) {
    		// Zoom the background in during the first part of the intro
    		float scale = 1.9f - 0.9f*dt;
    		gl.glScalef(scale, scale, 0.0f);
    		
    		introStarted = true;
    	}
    	drawBackground(gl, 0.0f);
    	AchievementController.getInstance().setOffscreen();
    	
        if (dt <= (shojiAnim.getSlideWidth() * 3.0f)) {
        	stateStartTime = SystemClock.uptimeMillis() / 1000.0f;
        }
    	gl.glPopMatrix();

    	gl.glPushMatrix();
		if (dt <= (shojiAnim.getSlideWidth() * 2.0f) ) {
	   		// Foreground zoom: at dt 0.5 the field is drawn at scale 1.1, and it reaches 1.0 at 1
	   		// s.
	   		float scale = 1.2f - 0.2f*dt;
    		gl.glScalef(scale, scale, 0.0f);
		}
		// Passing zero keeps the gauges at no elapsed time during the intro.
		drawPlayingScene(gl, 0.0f);
		gl.glPopMatrix();

    }

    /**
     * Restarts the shared game clock from outside an instance and gives the field an elapsed time
     * of about zero; shojiAnim must already exist.
     */
    public static void restartGame() {
        gameStarted = false;
        startTime = SystemClock.uptimeMillis() / 1000.0f;    	
        shojiAnim.setShojiTime(SystemClock.uptimeMillis() / 1000.0f - startTime);
    }
    
    /**
     * Opening title: it is drawn centered for titleDuration seconds, then slides for one second to
     * its resting offset (0.55, 0.25), the same place drawFrame draws it afterwards.
     */
    private void drawTitleScreen(GL10 gl, float dt) {
    	titleTextures.draw(gl, "title_BG.png", 0, 0, 2.0f, 3.0f);
        background.drawLayers(gl, dt);
        
        if (dt <= titleDuration) {    		
    		titleTextures.drawTinted(gl, "title.png", 0, 0, 1.0f, 2.2f, 
    				1.0f, 1.0f, 1.0f, 1.0f);
        } else if(dt <= titleDuration + 1) {
        	// Example: at dt 6.5 the title is shifted by (0.275, 0.125), halfway to rest.
        	float x = (dt - titleDuration) * 0.55f;
        	float y = (dt - titleDuration) * 0.25f;
    		gl.glPushMatrix();
    		gl.glTranslatef(x, y, 0.0f);
    		titleTextures.drawTinted(gl, "title.png", 0, 0, 1.0f, 2.2f, 
    				1.0f, 1.0f, 1.0f, 1.0f);
    		gl.glPopMatrix();    		
    	} else {
    		titleTextures.drawTinted(gl, "title.png", 0.55f, 0.25f, 1.0f, 2.2f, 
    				1.0f, 1.0f, 1.0f, 1.0f);
    		
    		// Clearing the flag first means ShojiHideTask is posted once, and drawFrame moves to
    		// the menu on the next frame.
    		if (pendingTitleTransition) {
    			pendingTitleTransition = false;
    	        handler.post(new ShojiHideTask(this));            
    		}
    	}
    }
    
    /**
     * Restarts the shared clock that the game phases and the title loop measure from.
     */
    public static void resetStartTime() {
		startTime = SystemClock.uptimeMillis() / 1000.0f;
	}
    
    /**
     * Needs the sprite sheets from loadTextures and a current GL context, since the records view
     * creates textures here. Builds three fields with the same layout: the main one and the two
     * that drawPlayingScene draws shifted to the sides.
     */
    private void initGameObjects(GL10 gl) {
    	AppGlobals.log("PosPosGameRenderer", "initMyObjects ------");
        shojiAnim = new ShojiGroup(posposTextures, kamiTextures, 0.0f, -0.025f,
        						0.0f, 0.0f);
        shojiAnim.updateMarks();
        leftShojiAnim = new ShojiGroup(posposTextures, kamiTextures, 0.0f, -0.025f,
        						0.0f, 0.0f);
        rightShojiAnim = new ShojiGroup(posposTextures, kamiTextures, 0.0f, -0.025f,
        						0.0f, 0.0f);
        timeGauge = new TimeAttackHud(posposTextures);
        endlessGauge = new HudRenderer(posposTextures);
        resultView = new ResultBoard(titleTextures, posposTextures, buttonTextures);
        AchievementController.getInstance().setSpriteDrawer(stageTextures);
        background = new BackgroundLayer(posposTextures, 0.0f, 0.0f, 2.0f, 3.0f);
        background.reset();
        
        recordsView = new RecordsBoard(titleTextures, posposTextures, buttonTextures);
        recordsView.createListTexture(gl);
        recordsView.initGraph(mContext, gl);
        recordsView.createGraph(gl);
        
        titleMenuView = new TitleMenu(buttonTextures, titleTextures, mResources.getBoolean(R.bool.amazon_f), mResources.getBoolean(R.bool.campaign_f));
        
        settingView = new SettingBoard(titleTextures, buttonTextures);
        
        backButtonView = new BackButton(buttonTextures);

        // From here on, drawFrame draws.
        initialized = true;
        startTime = SystemClock.uptimeMillis() / 1000.0f;
 	
        scheduleShojiShow();
	}
    
    /**
     * Runs at the start of every frame: it reapplies the viewport, sets an orthographic view of x
     * in [-1, 1] and y in [-1.5, 1.5] to match the 2:3 viewport so sprites keep their shape,
     * resets the modelview and clears to black.
     */
    private void setupViewport(GL10 gl) {        
        gl.glViewport(viewX, viewY, viewWidth, viewHeight);
        gl.glMatrixMode(GL10.GL_PROJECTION);
        gl.glLoadIdentity();
        gl.glOrthof(-1.0f , 1.0f, -1.5f, 1.5f, 0.5f, -0.5f);
        
        gl.glMatrixMode(GL10.GL_MODELVIEW);
        gl.glLoadIdentity();
        
        gl.glClearColor(0,0,0,1);
    	gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
    }

    // Endless mode drawing
    private void drawEndlessState(GL10 gl) {
    	// Only the intro skips this background, because drawIntro draws its own zoomed copy.
    	if (gameState != GameState.BEFORE_GAME) {
	    	drawBackground(gl, SystemClock.uptimeMillis() / 1000.0f - startTime);    		
    	}
   		float time = SystemClock.uptimeMillis() / 1000.0f - startTime;
    	switch(gameState)
    	{
    		case BEFORE_GAME:
    			drawIntro(gl, time);
    			break;
    		case PLAYING_GAME:
    			drawPlayingScene(gl, time);
    		    // drawMain gets both the slide time and the game time.
    		    shojiAnim.drawMain(gl, SystemClock.uptimeMillis() / 1000.0f - stateStartTime, time);
    		    break;
    		// Paused while an achievement is shown
    		case STOPPING_GAME:
    		    // A slide time of zero holds the field still while the achievement is shown.
    		    shojiAnim.drawMain(gl, 0.0f, time);
    		    drawPlayingScene(gl, time);
    		    // Play resumes once the achievement display clears active, which handleGameTap
    		    // set.
    		    if (!AchievementController.getInstance().active) {
    		    	gameState = GameState.PLAYING_GAME;
    	    		shojiAnim.updateMarks();
    	    		stateStartTime = SystemClock.uptimeMillis() / 1000.0f;
    		    }
    		    break;
    		// Show the miss mark for one second
    		case MISS_GAME:
    			drawPlayingScene(gl, time);
    		    shojiAnim.drawMain(gl, 0.0f, time);
    		    posposTextures.draw(gl, "call_missA.png", 0.0f, 0.0f, 1.5f, 1.5f);
    		    // Example: a miss at 50.2 s uptime clears at 51.2 s; the field then slides on and
    		    // play resumes with a fresh slide clock.
    		    if (SystemClock.uptimeMillis() / 1000.0f - missTime >= 1.0f) {
    		    	shojiAnim.startSlide(0.0f);
    		    	gameState = GameState.PLAYING_GAME;
    		    	stateStartTime = SystemClock.uptimeMillis() / 1000.0f;
    		    	SoundManager.getInstance().playMove(0.5f);
    		    }
    			break;
    		case RESULT_GAME:
    			resultView.draw(gl, scene);

                // Shares the result screen if the share button was pressed.
                captureSnapshot(gl);

                break;
    		default:
    			break;
    	}
    }
    
    // Time attack drawing
    private void drawTimeAttackState(GL10 gl) {
	    // time counts from the game clock and state from the last slide.
	    float time = SystemClock.uptimeMillis() / 1000.0f - startTime;
 	    float state = SystemClock.uptimeMillis() / 1000.0f - stateStartTime;
    		
    	if (gameState != GameState.BEFORE_GAME) {
    		drawBackground(gl, time);    		
		}
    	
        switch(gameState)
    	{
    		case BEFORE_GAME:
    			drawIntro(gl, time);
    	    	break;
    		case PLAYING_GAME:
    	        if (gameStarted) {
        			drawPlayingScene(gl, 0.0f);
    	        } else {
        			drawPlayingScene(gl, time);    	        	
    	        }
		    	shojiAnim.drawMain(gl, state,time);
    	    	break;
    		case RESULT_GAME:
    	        // Within one second of startTime the board is drawn over a zooming copy of the
    	        // field; past that only the finished board is drawn.
    	        if(time <= 1.0f) {
    	        	// Zoom the playing field out while the result slides in
    	        	gl.glPushMatrix();
    	        	gl.glScalef(1.0f + time, 1.0f + time, 0.0f);
    			    leftShojiAnim.drawShifted(gl, state, -1.595f, 0.0f);
    			    rightShojiAnim.drawShifted(gl, state, 1.595f, 0.0f);
    		        // Whole milliseconds, as the play gauge draws them: 12.7 s becomes 12700.
    		        timeGauge.draw(gl,(long)(resultTime * 1000), shojiAnim.getSlideCount());
                    posposTextures.draw(gl, "sj_room_btm.png", 0.0f, -1.3156f, 2.0f, 0.3687f);
    		        gl.glPopMatrix();
    		        
        			resultView.drawBoard(gl,scene, time, time, time, time);
    		    } else {
        			resultView.draw(gl,scene);
    		    }
    	        
    			// The sliding field is drawn over the board in both branches.
    			shojiAnim.drawSliding(gl, state);
    			
    			captureSnapshot(gl);

    			break;
    		default:
    			break;
    	}    	
    }
    
    /**
     * A 31-second loop: for 30 s one background shows, in the last second the two cross-fade, then
     * flashToggle flips and startTime restarts. Example: at 30.25 s with flashToggle false,
     * title_BG is drawn at alpha 0.75 and the layered background over it at 0.25.
     */
    private void drawTitleBackground(GL10 gl) {
	    float time = SystemClock.uptimeMillis() / 1000.0f - startTime;
	    
	    if (time >= 31 ) {
	    	flashToggle = !flashToggle;
	    	// Restarting the clock here keeps the loop time between 0 and 31 s; the clock is the
	    	// same static startTime the games use.
	    	startTime = SystemClock.uptimeMillis() / 1000.0f;
	    	time = SystemClock.uptimeMillis() / 1000.0f - startTime;
	    }
	    
	    // Cross-fade between the two backgrounds in the last second
	    if (time >= 30) {
	    	float alpha = time - 30.0f;
	    	if (!flashToggle) {
		    	titleTextures.drawTinted(gl, "title_BG.png", 0, 0, 2.0f, 3.0f, 1.0f, 1.0f, 1.0f, 1.0f-alpha);
	    		background.draw(gl, 0, alpha);    		
	    	} else {
	    		background.draw(gl, 0, 1.0f-alpha);
		    	titleTextures.drawTinted(gl, "title_BG.png", 0, 0, 2.0f, 3.0f, 1.0f, 1.0f, 1.0f, alpha);
	    	}
	    } else {
	    	if (!flashToggle) {
		    	titleTextures.draw(gl, "title_BG.png", 0, 0, 2.0f, 3.0f);
		        background.drawLayers(gl, SystemClock.uptimeMillis() / 1000.0f - startTime);
	    	} else {
	    		background.draw(gl, time, 1.0f);
	    	}
	    }
    }
    
    /**
     * Posting to handler shows the dialog on the handler's thread rather than inside the GL
     * callback. A time of exactly 99.999 posts nothing, because the check is strict.
     */
    public void onTimeAttackTimeout(float time) {
      	if (time > 99.999f) {
      		handler.post(new TimeoutNotifyTask(this));
    	}	
	}
    
    /**
     * Maps view coordinates into GL space: x goes from [0, normalizeScaleX] to [-1, 1], and y is
     * flipped from [0, normalizeScaleY] to [unitScale, -unitScale]. Example: a touch at half of
     * normalizeScaleX gives x 0.
     */
    public void onTouchAt(float x, float y) {
    	onGameTouch(x / GlUtil.normalizeScaleX * 2.0f - 1.0f, 
    			y / GlUtil.normalizeScaleY * -2.0f * GlUtil.unitScale + GlUtil.unitScale);
    }
        
    /**
     * Routes the event to the view of the current scene. In the game scenes, only the result board
     * or, during play, the back button takes MotionEvents; taps on the field come in through
     * onTouchAt.
     */
    public void onTouch(MotionEvent e) {
    	// Input is ignored while the title animation is pending
    	if (!pendingTitleTransition) {
	        if (scene == SceneType.SCOREBOARD_TIME) {
	            onRecordsTouch(e);
	        } else if (scene == SceneType.SCOREBOARD_END) {
	            onRecordsTouch(e);
	        } else if (scene == SceneType.TITLE_MENU) {
	            onTitleTouch(e);
	        } else if (scene == SceneType.SETTING_VIEW) {
	            onSettingTouch(e);
	        } else if (scene == SceneType.GAME_ENDLESS && gameState == GameState.RESULT_GAME) {
	        	onResultTouch(e);
	        } else if (scene == SceneType.GAME_TIMEATTACK && gameState == GameState.RESULT_GAME) {
	        	onResultTouch(e);
	        } else if (scene == SceneType.GAME_ENDLESS && gameState == GameState.PLAYING_GAME) {
	        	onBackTouch(e);
	        } else if (scene == SceneType.GAME_TIMEATTACK && gameState == GameState.PLAYING_GAME) {
	        	onBackTouch(e);
	        }
    	}
    }
    
    /**
     * Acts on the button the result board reports; a touch on no button falls through to default
     * and does nothing.
     */
    public void onResultTouch(MotionEvent e) {
    	switch (resultView.onTouch(e)) {
    	case RESULT_TO_TWITTER:
             SoundManager.getInstance().playOk();       	
             // The capture is left to captureSnapshot in the next result frame, where GL calls run
             // with a current context.
             snapshotRequested = true;
             break;
        case RESULT_TO_MENU:
            SoundManager.getInstance().playOk();   
            PosPosShoji.alignAdBottom();
           	SoundManager.getInstance().playBgm();
            if (scene == SceneType.GAME_ENDLESS) {
				AppGlobals.debugLog("/tapMenuInPosPosResult");
            } else if (scene == SceneType.GAME_TIMEATTACK) {
            	AppGlobals.debugLog("/tapMenuInTimeAttackResult");
        	}
            scene = SceneType.TITLE_MENU;
        	break;
        case RESULT_TO_KIROKU_TIME:
            SoundManager.getInstance().playOk();       	
            recordsView.show(RecordsTab.TIMEATTACK, RecordsView.LIST);
            scene = SceneType.SCOREBOARD_TIME;
            PosPosShoji.alignAdBottom();
            // The records textures are rebuilt by drawFrame on the GL thread, not here.
            needBitmap = true;
            break;
        
        case RESULT_TO_KIROKU_END:
            SoundManager.getInstance().playOk();       	
            recordsView.show(RecordsTab.ENDLESS, RecordsView.RECORD);
            scene = SceneType.SCOREBOARD_END;
            PosPosShoji.alignAdBottom();
            needBitmap = true;
            break;
                    
        case RESULT_TO_RETRY:
            SoundManager.getInstance().playOk();       	
       		PosPosShoji.alignAdBottom();
            // Retrying calls setScene with the current scene, which resets the game into its
            // intro.
            setScene(scene);
            if (scene == SceneType.GAME_ENDLESS) {
               	SoundManager.getInstance().playStartPospos();
            } else if (scene == SceneType.GAME_TIMEATTACK) {
               	SoundManager.getInstance().playStartTimeAttack();
            }
        	break;
        default:
        	break;
    	}   	
    }
    
    /**
     * In endless mode, back ends the run: the score is saved and the result is shown with 99.999
     * as its time. In time attack it goes back to the title without saving.
     */
    public void onBackTouch(MotionEvent e) {
    	switch (backButtonView.onTouch(e)) {
        case BACKBUTTON_ON:
            if (scene == SceneType.GAME_ENDLESS) {
            	saveEndlessScore();
            	resultView.setupResult(scene, 99.999f);
            	gameState = GameState.RESULT_GAME;
            	GraphDrawer.requestCreate();
            	PosPosShoji.alignAdTop();
            	AppGlobals.debugLog("/finishedPosPos");
            } else {
	            scene = SceneType.TITLE_MENU;
	           	SoundManager.getInstance().playBgm();
            }
        	break;
        default:
        	break;
    	}   	
    }
    
    public void onSettingTouch(MotionEvent e) {
    	switch (settingView.onTouch(e)) {
        case SETTING_TO_MENU:
            SoundManager.getInstance().playOk();
            scene = SceneType.TITLE_MENU;
           	SoundManager.getInstance().playBgm();
			AppGlobals.debugLog("/tapMenuInSetting");
        	break;
        
        // Volume steps cycle through 0..5
        case SETTING_VOLUMEUP:
            SoundManager.getInstance().playOk();
            HistoryController.getInstance().bgmVolume++;
            if((HistoryController.getInstance().bgmVolume%6)==0) {
            	HistoryController.getInstance().bgmVolume = 0;
            }
            // Example: level 3 sets a volume of 0.6; the steps cover 0.0 to 1.0.
            SoundManager.getInstance().setBgmVolume(0.2f*HistoryController.getInstance().bgmVolume);
            break;
            
        case SETTING_SE_VOLUMEUP:
            SoundManager.getInstance().playOk();
            HistoryController.getInstance().seVolume++;
            if((HistoryController.getInstance().seVolume%6)==0) {
            	HistoryController.getInstance().seVolume = 0;
            }
            SoundManager.getInstance().setSeVolume(0.2f*HistoryController.getInstance().seVolume);
            break;
        default:
        	break;
        }
    }
    
    /**
     * Starting a mode pauses the menu music and goes through setScene, which resets the game
     * before the start sound plays.
     */
    public void onTitleTouch(MotionEvent e) {
    	switch (titleMenuView.onTouch(e)) {
	        case TITLE_TO_TIMEATTACK:
	            SoundManager.getInstance().pauseBgm();
	            SoundManager.getInstance().playOk(); 
	            setScene(SceneType.GAME_TIMEATTACK);
	            
	           	SoundManager.getInstance().playStartTimeAttack();
				AppGlobals.debugLog("/startTimeAttack");
	            break;
	        case TITLE_TO_POSPOS:
	            SoundManager.getInstance().pauseBgm(); 
	            SoundManager.getInstance().playOk();
	            setScene(SceneType.GAME_ENDLESS);
				SoundManager.getInstance().playStartPospos();
				AppGlobals.debugLog("/startPosPos");
	            break;
			case TITLE_TO_RANKING:
	            SoundManager.getInstance().playOk();
	            recordsView.show(RecordsTab.TIMEATTACK, RecordsView.LIST);
	            scene = SceneType.SCOREBOARD_TIME;
	            // The ranking textures are built by the next frame on the GL thread.
	            needBitmap = true;
	            break;
			
			case TITLE_TO_RECOMMEND:
				// The recommend button does nothing when the amazon_f resource is true.
				if (!mResources.getBoolean(R.bool.amazon_f)) {
		            SoundManager.getInstance().playOk();
		            PosPosShoji.showRecommend();
				}
	            break;        
			case TITLE_TO_SETTING:
	            SoundManager.getInstance().playOk();
	            scene = SceneType.SETTING_VIEW;
	            break;
	        case TITLE_TO_CAPAIGN:
 	            SoundManager.getInstance().playOk();
	        	AppGlobals.log("PosPosGameRenderer", "push Canpiagn!!");
 	            PosPosShoji.showCampaign();
 	        	break;
	        default:
	        	break;
    	}    	
    }

	/**
	 * The two score tabs only play a sound here; the records board handles the switch itself.
	 */
	public void onRecordsTouch(MotionEvent e) {
		switch (recordsView.onTouch(e)) {
		case RECORDS_POSPOS_SCORE:
			SoundManager.getInstance().playOk();
			break;
		case RECORDS_TIMEATTACK_SCORE:
			SoundManager.getInstance().playOk();
			break;
		case RECORDS_TO_MENU:
			SoundManager.getInstance().playOk();
        	scene = SceneType.TITLE_MENU;
           	SoundManager.getInstance().playBgm();
           	AppGlobals.debugLog("/tapMenuInRecords");
			break;
		default:
			break;
		}
	}

	/**
	 * Creates textures, so it must run on the GL thread; drawFrame calls it when needBitmap is
	 * set. It keeps the board's current view while switching to tab, and it does nothing before
	 * initGameObjects.
	 */
	public void onRecordsTouchTile(RecordsTab tab, GL10 gl) {
		if (recordsView != null) {
			recordsView.show(tab, recordsView.view);
	        recordsView.createListTexture(gl);
	        recordsView.createGraph(gl);
		}
	}

    /**
     * Returns to BEFORE_GAME with a restarted field, cleared counters and both clocks at now;
     * shojiAnim must already exist.
     */
    public void resetGame() {
        gameState = GameState.BEFORE_GAME;
        introStarted = false;
        scoreSaved = false;
        
        shojiAnim.restart();
        // A width of 0.5 makes the intro in drawIntro last two seconds.
        shojiAnim.setSlideWidth(0.5f);
        shojiAnim.updateMarks();
        shojiAnim.resetSlideCount();
        shojiAnim.resetEffects();  
        
        endlessTotal = HistoryController.getInstance().getEndlessTotalCount();
        startTime = SystemClock.uptimeMillis() / 1000.0f;
        stateStartTime = SystemClock.uptimeMillis() / 1000.0f;
        AppGlobals.log("PosPosGameRenderer", "starttime " + startTime);
        AppGlobals.log("PosPosGameRenderer", "shojiAnimationStartTime " + startTime);
    }
    
    // Taps in either game mode go to the shared tap handling
    public void onGameTouch(float x, float y) {
    	switch (scene) {
    	case GAME_TIMEATTACK:
    	case GAME_ENDLESS:
          	handleGameTap(x, y);
          	break;
    	default:
    		break;
    	}
    }
    
    @Override
	public int[] chooseConfig() {
    	AppGlobals.log("PosPosGameRenderer", "getConfigSpec");
		return null;
	}

	/**
	 * Called on every surface change, but it loads textures and builds objects only the first
	 * time.
	 */
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
    	AppGlobals.log("PosPosGameRenderer", "onSurfaceChanged -- ");
		// Largest centered 2:3 viewport that fits the surface
        int w = 0;
        int h = 0;

        // Grows w:h in 2:3 steps until either reaches the surface. Example: 1080×1920 stops at w
        // 1080, h 1620, which gives x 0 and y 150.
        for(w = 0, h = 0; ((w < width) && (h < height)); w += 2, h += 3) {
        	
        }
        viewX = (width-w) / 2;
        viewY = (height-h) / 2;
        viewWidth = w;
        viewHeight = h;
        gl.glViewport(viewX, viewY, viewWidth, viewHeight);
        
		Logger.logInfo("PosPosGameRenderer", String.format("onSurfaceChanged\u3000x: %d y: %d w: %d h: %d", viewX, viewY, w, h));
 
        // Saved so that captureSnapshot can read pixels later.
        GlUtil.gl = gl;

        if (!texturesLoaded) {
            loadTextures(gl);
        }
    }

	@Override
	public void onSurfaceCreated(GL10 gl) {
    	AppGlobals.log("PosPosGameRenderer", "onSurfaceCreated -- ");
	}

	 /**
	  * Sets the field's mode, then resets into the intro; it is used both to start a mode and to
	  * retry it.
	  */
	 public void setScene(SceneType scene) {		    
	    	this.scene = scene;
	    	shojiAnim.setMode(scene);
	        resetGame();
	    }
        
	/**
	 * The viewport and clear come first, so every frame starts from a fresh projection and
	 * modelview.
	 */
	@Override
	public void onDrawFrame(GL10 gl) {
       setupViewport(gl);
       drawFrame(gl);
	}
	
    /**
     * The task sleeps on the handler's thread before it hides the splash.
     */
    public void scheduleShojiShow() {
    	handler.post(new ShojiDelayTask(this));
    }
	
    /**
     * Each sheet's sprite is made only when the app returns a nonzero texture id; otherwise that
     * sprite stays null. Then the achievement levels are parsed from assets, the game objects are
     * built, the opening title is armed and the game is reset.
     */
    public void loadTextures(GL10 gl) {
    	AppGlobals.log("PosPosGameRenderer", "loadTexture ------");
    	app.loadPosposTexture(gl, mResources, R.drawable.pospos_texture);
        if (app.getPosposTextureId() != 0) {
            posposTextures = new SpriteRenderer(app.getPosposTextureId());
        	loadPlist(posposTextures, "resource/pospos_texture.plist", null);
        }
        
        app.loadKamiTexture(gl, mResources, R.drawable.kami_texture);
        if (app.getKamiTextureId() != 0) {
        	kamiTextures = new SpriteRenderer(app.getKamiTextureId());
        	loadPlist(kamiTextures, "resource/kami_texture.plist", null);
        }
        
        app.loadStageTexture(gl, mResources, R.drawable.stage_texture);
        if (app.getStageTextureId() != 0) {
        	stageTextures = new SpriteRenderer(app.getStageTextureId());
        	loadPlist(stageTextures, "resource/stage_texture.plist", null);
        }
        
        app.loadTitleMenuTexture(gl, mResources, R.drawable.title_menu);
        if (app.getTitleMenuTextureId() != 0) {
        	titleTextures = new SpriteRenderer(app.getTitleMenuTextureId());
        	loadPlist(titleTextures, "resource/title_menu.plist", null);
        }

        app.loadTexture(gl, mResources, R.drawable.button_texture);
        if (app.getTextureId() != 0) {
        	buttonTextures = new SpriteRenderer(app.getTextureId());
        	loadPlist(buttonTextures, "resource/button_texture.plist", null);
        }
        
        AssetManager mngr = mResources.getAssets();
		try {
			InputStream in = mngr.open("resource/achievement.plist");
			AchievementController.getInstance().parseLevels(in);
		} catch (Exception ex) {
			Logger.logException("PosPosGameRenderer", "loadPlist", ex);
		}        
       
        initGameObjects(gl);
        
        System.gc();

        texturesLoaded = true;
        // Arms the opening title animation in drawFrame and blocks input until it ends.
        pendingTitleTransition = true;
        
        resetGame();
	}
    
	/**
	 * Deletes every texture held by TextureManager; a new surface would need loadTextures again.
	 */
	@Override
	public void release(GL10 gl) {
		AppGlobals.log("PosPosGameRenderer", "shutdown");
		TextureManager.deleteAllTextures(gl);		
	}

	/**
	 * Does nothing until initGameObjects has run. Blending with (ONE, ONE_MINUS_SRC_ALPHA) treats
	 * sprite colors as premultiplied by alpha; it is on for all the scene drawing and off again
	 * afterwards.
	 */
	void drawFrame(GL10 gl) {
		if (initialized) {
	    		gl.glEnable(GL10.GL_BLEND);
	    		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
	        	switch (scene) {
	        	case GAME_ENDLESS:
					drawEndlessState(gl);
		        	backButtonView.draw(gl);
	        		break;	
	        		
	        	case GAME_TIMEATTACK:
					drawTimeAttackState(gl);
		        	backButtonView.draw(gl);
	        		break;
	        	
	        	case TITLE_MENU:
	        		// The opening title times from startTime, which initGameObjects and resetGame
	        		// set.
	        		if (pendingTitleTransition) {
		        		drawTitleScreen(gl, SystemClock.uptimeMillis() / 1000.0f - startTime);	    					
	        		} else {
	        			drawTitleBackground(gl);
						titleTextures.drawTinted(gl, "title.png", 0.55f, 0.25f, 1.0f, 2.2f, 
								1.0f, 1.0f, 1.0f, 1.0f);
	        			titleMenuView.draw(gl);	                    
	        		}	        		
	        		break;
	        	case BACKGROUND:
	        		drawTitleBackground(gl);
	        		break;
        		case SETTING_VIEW:
	        		drawTitleBackground(gl);
	        		settingView.draw(gl);
	        		break;        		
        			
	        	case SCOREBOARD_TIME:
	        		drawTitleBackground(gl);
	                recordsView.draw(gl);
	                // The textures are rebuilt here on the GL thread after the touch has set
	                // needBitmap, and then the flag is cleared.
	                if (needBitmap) {
	                	AppGlobals.log("PosPosGameRenderer", "createBitmap --");
	                	onRecordsTouchTile(RecordsTab.TIMEATTACK, gl);		                	
	                	needBitmap = false;
	                }
	                break;
	        	case SCOREBOARD_END:
	        		drawTitleBackground(gl);
	                recordsView.draw(gl);
	                if (needBitmap) {
	                	AppGlobals.log("PosPosGameRenderer", "createBitmap --");
	                	onRecordsTouchTile(RecordsTab.ENDLESS, gl);		                	
	                	needBitmap = false;
	                }
	        		break;
	        	default:
	        		break;
	        	}
	        gl.glDisable(GL10.GL_BLEND);
		}
	}

    /**
     * Adds the current good count to the endless history, then zeroes the count; outside the
     * endless scene it does nothing.
     */
    public void saveEndlessScore() {   
    	if (scene == SceneType.GAME_ENDLESS) {
	        AppGlobals.log("PosPosGameRenderer", "Save endless score. " + shojiAnim.getGoodCount());		
	        HistoryController.getInstance().addEndlessScore(shojiAnim.getGoodCount());
	        shojiAnim.resetGoodCount();
	    }
	}
	
	/**
	 * Runs once per request. postTwitter must be done with the bitmap before it returns, because
	 * the bitmap is recycled right after.
	 */
	public void captureSnapshot(GL10 gl) {
		// Captures the full screen size from AppGlobals through the GL handle stored in
		// onSurfaceChanged; the flag is cleared even when the capture gives null.
		if (snapshotRequested) {
			AppGlobals.log("PosPosGameRenderer", "snapshot create.");
			Bitmap bitmap = GlUtil.captureScreen(0, 0, AppGlobals.screenWidth, AppGlobals.screenHeight, GlUtil.gl);
            shoji.postTwitter(bitmap);
            snapshotRequested = false;
            if (bitmap != null) {
				bitmap.recycle();
            }
		}
	}
	
}
