/*
 * Runs the records screen: a menu button that is always active, plus one set of tab buttons for
 * either the endless tab or the time attack tab, each with its own content pane. onTouch first
 * feeds the scrolling list or the graph when those are showing, then hit-tests buttons. A down
 * marks a button pressed, a move outside clears it, and an up turns the still-pressed button into
 * a RecordsResult and may switch tab or view. show() alone records the current tab and view and
 * lights the matching button, and draw() renders what that state selects. initGraph must run
 * before any graph work, since graph starts out null.
 */
package jp.d2c.pospos2;

import android.content.Context;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import jp.d2c.db.GraphDrawer;

public class RecordsBoard {
	public RecordsTab tab;
	public RecordsView view;

    /**
     * Layout rectangles for draw, replaced by their GlUtil.toScreenCoords form in scaleLayout.
     */
    private float[] headerRect = {20.0f, 13.0f, 239.0f, 61.0f};
    private float[] windowRect = {19.0f, 58.0f, 282.0f, 324.0f};
    private float[] posuposuRect = {31.0f, 107.0f, 254.0f, 254.0f};
    private float[] achievementRect = {154.0f, 133.0f, 120.0f, 64.0f};
    private float[] recordRect1 = {117.0f, 203.0f, 134.0f, 21.0f};
    private float[] recordRect2 = {117.0f, 250.0f, 134.0f, 21.0f};
    private float[] recordRect3 = {117.0f, 297.0f, 134.0f, 21.0f};
    private float[] listRect = {31.0f, 133.0f, 254.0f, 230.0f};
    private float[] todayRect = {110.0f, 331.0f, 176.0f, 32.0f};
    private float[] timeRect1 = {190.0f, 339.5f, 33.0f, 3.0f};
    private float[] timeRect2 = {190.0f, 353.0f, 33.0f, 3.0f};
    private ScrollView listView;
    private GraphDrawer graph;

    /**
     * Hit-test rectangles per button. Once converted in the constructor, pressAt and
     * cancelPressOutside read entries 0 and 1 as the centre and entries 2 and 3 as width and
     * height.
     */
    private float[][] commonButtonRects = new float[][] {
            // 最初の配列のインデックスはRecordsTabに対応。順序を間違わないこと
            {34.0f, 380.0f, 252.0f, 54.0f} //menu button
    };
    private float[][] endlessButtonRects = new float[][] {
            {31.0f, 72.0f, 125.0f, 31.0f}, //posupo score
            {161.0f, 72.0f, 125.0f, 31.0f}, //timeattack score
            {31.0f, 107.0f, 64.0f, 30.0f}, //record
            {94.0f, 107.0f, 62.0f, 30.0f} //graph
    };
    private float[][] timeAttackButtonRects = new float[][] {
            {31.0f, 72.0f, 125.0f, 31.0f}, //posupo score
            {161.0f, 72.0f, 125.0f, 31.0f}, //timeattack score
            {158.0f, 107.0f, 64.0f, 30.0f}, //list
            {222.0f, 107.0f, 64.0f, 30.0f}, //graph
            {31.0f, 331.0f, 80.0f, 32.0f} //edit
    };
    /**
     * The outer index is RecordsTab.index and the inner index is the button number that releaseAt
     * switches on; buttons and imageNames use the same two indices.
     */
    private float[][][] buttonRects = new float[][][] {
            commonButtonRects,
            endlessButtonRects,
            timeAttackButtonRects
    };
    private TexturedButton[][] buttons;
    private String[][] commonImages = new String[][] {
            {"button_menu_l.png", "button_menu_l_prs.png"}
    };
    /**
     * Two-name rows hold normal then pressed. Four-name rows add a selected pair at 2 and 3, which
     * show() swaps in for the active view.
     */
    private String[][] endlessImages = new String[][] {
            {"kiroku_posuposu_on.png", "kiroku_posuposu_on_prs.png"},
            {"kiroku_timeattack_off.png", "kiroku_timeattack_off_prs.png"},
            {"prs_kiroku_kiroku_off.png", "prs_kiroku_kiroku_off_prs.png", "prs_kiroku_kiroku_on.png", "prs_kiroku_kiroku_on_prs.png"},
            {"prs_kiroku_graph1_off.png", "prs_kiroku_graph1_off_prs.png", "prs_kiroku_graph1_on.png", "prs_kiroku_graph1_on_prs.png"}
    };
    /**
     * Row 4 is the edit button; toggleEditPage reads entries editPage and editPage+1, so 0 picks
     * the first pair and 2 the second.
     */
    private String[][] timeAttackImages = new String[][] {
            {"kiroku_posuposu_off.png", "kiroku_posuposu_off_prs.png"},
            {"kiroku_timeattack_on.png", "kiroku_timeattack_on_prs.png"},
            {"prs_kiroku_list_off.png", "prs_kiroku_list_off_prs.png", "prs_kiroku_list_on.png", "prs_kiroku_list_on_prs.png"},
            {"prs_kiroku_graph2_off.png", "prs_kiroku_graph2_off_prs.png", "prs_kiroku_graph2_on.png", "prs_kiroku_graph2_on_prs.png"},
            {"prs_kiroku_edit_on.png", "prs_kiroku_edit_off.png", "prs_kiroku_kanryo_on.png", "prs_kiroku_kanryo_off.png"}
    };
    private String[][][] imageNames = new String[][][] {
            commonImages,
            endlessImages,
            timeAttackImages
    };
    /**
     * Also used as the offset into the edit button's image row.
     */
    private int editPage = 0; // 0:まだ編集ボタンがある 2:完了ボタンになってる

    private SpriteRenderer backgroundRenderer, digitsRenderer, iconRenderer;


    public RecordsBoard(SpriteRenderer background, SpriteRenderer digits, SpriteRenderer icon) {
        backgroundRenderer = background;
        digitsRenderer = digits;
        iconRenderer = icon;

        // Layout rectangles are converted before anything can be drawn with them.
        scaleLayout();
        AppGlobals.log("MyRecordsBoard", "pos id : " + digitsRenderer.textureId);

        listView = new ScrollView(AppGlobals.activity);

        final int tabCount = buttonRects.length;
        buttons = new TexturedButton[tabCount][];
        
        for (int ti = 0; ti < tabCount; ti++) {
            final int buttonCount = buttonRects[ti].length;
            buttons[ti] = new TexturedButton[buttonCount];
            
            for (int i = 0; i < buttonCount; i++) {
                // Each rect is converted in place, so from here on the shared arrays hold
                // converted coordinates.
                buttonRects[ti][i] = GlUtil.toScreenCoords(buttonRects[ti][i]);
                // Takes the row's entry 1 and then entry 0, the same pair that show() later
                // assigns to pressedTexture and normalTexture.
                buttons[ti][i] = new TexturedButton(iconRenderer,
                    imageNames[ti][i][1], imageNames[ti][i][0],
                    buttonRects[ti][i][0], buttonRects[ti][i][1], buttonRects[ti][i][2], buttonRects[ti][i][3]
                );
            }
        }
        
        // Starts on the time attack list, which also lights the list button.
        show(RecordsTab.TIMEATTACK, RecordsView.LIST);
    }

    private void showEndlessRecord() {
        // ポスポス戦績を表示
    	show(RecordsTab.ENDLESS, RecordsView.RECORD);
    }

    private void selectTimeAttackList() {
        // タイムアタック記録のリストを表示
    	show(RecordsTab.TIMEATTACK, RecordsView.LIST);
    }

    private void showLineGraph() {
        show(RecordsTab.TIMEATTACK, RecordsView.LINE_GRAPH);
        // Type 0 here and type 1 in showBarGraph. Scroll is reset and a rebuild requested each
        // time, so graph must already exist.
        graph.setGraphType(0); //line graph
        graph.resetScroll();
        GraphDrawer.requestCreate();
    }

    private void toggleEditPage() {
        // Flips between 0 and 2. The edit button textures and the list's lock flip on the same
        // call.
        editPage = (editPage == 0) ? 2 : 0;
        int ti = RecordsTab.TIMEATTACK.index;
        buttons[ti][4].pressedTexture = timeAttackImages[4][editPage+1];
        buttons[ti][4].normalTexture = timeAttackImages[4][editPage];
        listView.locked = !listView.locked;
    }

    private void scaleLayout() {
        headerRect = GlUtil.toScreenCoords(headerRect);
        windowRect = GlUtil.toScreenCoords(windowRect);
        posuposuRect = GlUtil.toScreenCoords(posuposuRect);
        achievementRect = GlUtil.toScreenCoords(achievementRect);
        recordRect1 = GlUtil.toScreenCoords(recordRect1);
        recordRect2 = GlUtil.toScreenCoords(recordRect2);
        recordRect3 = GlUtil.toScreenCoords(recordRect3);
        listRect = GlUtil.toScreenCoords(listRect);
        todayRect = GlUtil.toScreenCoords(todayRect);
        timeRect1 = GlUtil.toScreenCoords(timeRect1);
        timeRect2 = GlUtil.toScreenCoords(timeRect2);
    }

    /**
     * The result comes from which button still carries its pressed flag, not from the release
     * position, so a press cleared by cancelPressOutside gives RECORDS_NONE. COMMON comes first in
     * values(); the first pressed button found is cleared and decides the result.
     */
    public RecordsResult releaseAt(float x, float y) {
    	for (RecordsTab tab : RecordsTab.values()) {
    		int ti = tab.index;
    		// Only the current tab's buttons and the COMMON ones can fire.
    		if (this.tab != tab && tab != RecordsTab.COMMON) continue;
    		
    		final int buttonCount = buttonRects[ti].length;
    		
    		for (int i = 0; i < buttonCount; i++) {
    			if (buttons[ti][i].pressed) {
    				buttons[ti][i].pressed = false;
    				
    				switch (tab) {
    					case COMMON:
	    					switch (i) {
	    						case 0:
	    							return RecordsResult.RECORDS_TO_MENU;
	    					}
	    					break;
	    				case ENDLESS:
	    					switch (i) {
	    						case 0:
	    							// On ENDLESS already, so switchTab(false) changes nothing, yet
	    							// the result is still reported; button 1 under TIMEATTACK
	    							// behaves the same way.
	    							switchTab(false);
	    							return RecordsResult.RECORDS_POSPOS_SCORE;
	    						case 1:
	    							switchTab(true);
	    							return RecordsResult.RECORDS_TIMEATTACK_SCORE;
	    						case 2:
	    							showEndlessRecord();
	    							return RecordsResult.RECORDS_RECORD;
	    						case 3:
	    							showBarGraph();
	    							return RecordsResult.RECORDS_BAR_GRAPH;
	    					}
	    					break;
	    				case TIMEATTACK:
	    					switch (i) {
	    						case 0:
	    							switchTab(false);
	    							return RecordsResult.RECORDS_POSPOS_SCORE;
	    						case 1:
	    							switchTab(true);
	    							return RecordsResult.RECORDS_TIMEATTACK_SCORE;
	    						case 2:
	    							selectTimeAttackList();
	    							return RecordsResult.RECORDS_LIST;
	    						case 3:
	    							showLineGraph();
	    							return RecordsResult.RECORDS_LINE_GRAPH;
	    						case 4:
	    							// Edit toggles the list's edit state without changing tab or
	    							// view.
	    							toggleEditPage();
	    							return RecordsResult.RECORDS_EDIT;
	    					}
	    					break;
	    			}
    			}
    		}
    	}
    	
        return RecordsResult.RECORDS_NONE;
    }

    public RecordsResult onTouch(MotionEvent event) {
        // 入力は一元管理
        if (tab == RecordsTab.TIMEATTACK && view == RecordsView.LIST) {
            // While the list is marked changed, touches are held back until draw rebuilds its
            // texture and clears the flag.
            if (!listView.changed) {
                listView.onTouch(event);
            }
        }

        if (view == RecordsView.BAR_GRAPH || view == RecordsView.LINE_GRAPH) {
            graph.onTouchEvent(event);
        }

        // Touches are mapped so they can be compared with the converted button rectangles.
        float touchX = GlUtil.toNormalizedX(event.getX());
        float touchY = GlUtil.toNormalizedY(event.getY());

        // The mask drops pointer-index bits, so secondary-pointer events match none of these
        // cases; only UP can return something other than RECORDS_NONE.
        switch (event.getAction()&MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	            pressAt(touchX, touchY);
	            break;
	        case MotionEvent.ACTION_UP:
	        	return releaseAt(touchX, touchY);
	        case MotionEvent.ACTION_MOVE:
	            cancelPressOutside(touchX, touchY);
	            break;
        }
        
        return RecordsResult.RECORDS_NONE;
    }

    void showBarGraph() {
        show(RecordsTab.ENDLESS, RecordsView.BAR_GRAPH);
        graph.setGraphType(1); //bar graph
        graph.resetScroll();
        GraphDrawer.requestCreate();
    }

    public void initGraph(Context context, GL10 gl) {
        // Needs a GL10, so it runs apart from the constructor; until then graph is null.
        graph = new GraphDrawer(context, gl);
    }

    public void createGraph(GL10 gl) {
        graph.createGraph(gl);
    }

    /**
     * All four toggle buttons first get their normal pair, then only the one matching view gets
     * its selected pair. Example: BAR_GRAPH leaves record, list and the time attack graph on
     * entries 0 and 1 and gives the endless graph entries 2 and 3. The edit button is left alone.
     */
    public void show(RecordsTab tab, RecordsView view) {
    	this.tab = tab;
    	this.view = view;
    	int ti = RecordsTab.TIMEATTACK.index, ei = RecordsTab.ENDLESS.index;
    	
    	buttons[ti][2].pressedTexture = timeAttackImages[2][1]; //list
		buttons[ti][2].normalTexture = timeAttackImages[2][0];
		buttons[ti][3].pressedTexture = timeAttackImages[3][1]; //graph
		buttons[ti][3].normalTexture = timeAttackImages[3][0];
		buttons[ei][2].pressedTexture = endlessImages[2][1]; //record
		buttons[ei][2].normalTexture = endlessImages[2][0];
		buttons[ei][3].pressedTexture = endlessImages[3][1]; //graph
		buttons[ei][3].normalTexture = endlessImages[3][0];
		
    	switch (view) {
			case RECORD: {
				int index = RecordsTab.ENDLESS.index;
				buttons[index][2].pressedTexture = endlessImages[2][3]; //record
				buttons[index][2].normalTexture = endlessImages[2][2];
				break;
			}
			case BAR_GRAPH: {
				int index = RecordsTab.ENDLESS.index;
				buttons[index][3].pressedTexture = endlessImages[3][3]; //graph
				buttons[index][3].normalTexture = endlessImages[3][2];
				break;
			}
			case LIST: {
				int index = RecordsTab.TIMEATTACK.index;
				buttons[index][2].pressedTexture = timeAttackImages[2][3]; //list
				buttons[index][2].normalTexture = timeAttackImages[2][2];
				break;
			}
			case LINE_GRAPH: {
				int index = RecordsTab.TIMEATTACK.index;
				buttons[index][3].pressedTexture = timeAttackImages[3][3]; //graph
				buttons[index][3].normalTexture = timeAttackImages[3][2];
				break;
			}
		}
    	
    }

    /**
     * show runs only on a real change of tab, landing on that tab's default view: LIST for time
     * attack, RECORD for endless. Asking for the current tab keeps the current view.
     */
    public void switchTab(boolean showTimeAttack) {
        if (showTimeAttack && tab == RecordsTab.ENDLESS) {
            show(RecordsTab.TIMEATTACK, RecordsView.LIST);
        } else if (!showTimeAttack && tab == RecordsTab.TIMEATTACK) {
            show(RecordsTab.ENDLESS, RecordsView.RECORD);
        }
    }

    /**
     * Sets or clears pressed on each button of the current tab and of COMMON; the other tab's
     * flags stay as they are. Edges count as outside: centre (100, 200), width 50, height 20 gives
     * 75 < x < 125 and 190 < y < 210, so x = 75 misses.
     */
    public void pressAt(float x, float y) {
    	float rect[];
    	int ti = tab.index, tabCount = buttonRects.length;
    	
    	for (int i = 0; i < tabCount; i++) {
    		if (i == ti || i == RecordsTab.COMMON.index) {
    			final int buttonCount = buttonRects[i].length;
    		
    			for (int j = 0; j < buttonCount; j++) {
    				rect = buttonRects[i][j];
    				float left = rect[0] - rect[2]/2.0f;
    				float right = left + rect[2];
    				float bottom = rect[1] - rect[3]/2.0f;
    				float top = bottom + rect[3];
       	    		if (left < x && x < right && bottom < y && y < top) {
    	    			buttons[i][j].pressed = true;
    	    		} else {
    	    			buttons[i][j].pressed = false;
    	    		}
    	    	}
    		}
    	}
    }

    public void draw(GL10 gl) {
        // Added to each number's x position. The char pair sizes the endless figures, and the rt
        // pair sizes the smaller time attack figures.
        final float vx = 0.29999998f;
        final float charWidth = 0.12f;
        final float charHeight = 0.165f;
        final float rtCharWidth = 0.065f;
        final float rtCharHeight = 0.089f;

        // Passed as the second argument to every number draw and to remainingToNext.
        final int endlessAchievements = 0;

        // Header and window are drawn first so the buttons and panes sit on top.
        backgroundRenderer.draw(gl, "kiroku_image.png", headerRect);
        backgroundRenderer.draw(gl, "kiroku_window.png", windowRect);
        
        int ti = RecordsTab.COMMON.index;
        int buttonCount = buttons[ti].length;
        
        for (int i = 0; i < buttonCount; i++) {
        	buttons[ti][i].draw(gl);
        }
        
        ti = tab.index;
        
        switch (tab) {
	        case ENDLESS:
	        	// Buttons 0 to 3 only; time attack's edit button, index 4, is drawn just in the
	        	// list view.
	        	for (int i = 0; i < 4; i++) {
	        	    buttons[ti][i].draw(gl);
	        	}
	        	
	        	switch (view) {
		        	case RECORD:
		        		backgroundRenderer.draw(gl, "kiroku_window_posuposu.png", posuposuRect);
		        		AchievementController.getInstance().drawLevelBanner(gl, achievementRect[0], achievementRect[1], achievementRect[2], achievementRect[3]);
		        		HudRenderer.drawDigits(gl, HistoryController.getInstance().getTodayEndlessCount(), endlessAchievements, digitsRenderer, recordRect1[0]+vx, recordRect1[1], charWidth, charHeight);
		        		HudRenderer.drawDigits(gl, HistoryController.getInstance().getEndlessTotalCount(), endlessAchievements, digitsRenderer, recordRect2[0]+vx, recordRect2[1], charWidth, charHeight);
		        		// Required count minus what remains to the next level: with 10 required
		        		// and 3 remaining, 7 is shown.
		        		HudRenderer.drawDigits(gl, AchievementController.getInstance().getRequiredCount()-AchievementController.getInstance().remainingToNext(endlessAchievements), endlessAchievements, digitsRenderer, recordRect3[0]+vx, recordRect3[1], charWidth, charHeight);
		        		break;
		        	case BAR_GRAPH:
		        		graph.onDrawFrame(gl);
		        		break;
		        }
	        	
	        	break;
	        case TIMEATTACK:
	        	for (int i = 0; i < 4; i++) {
	        	    buttons[ti][i].draw(gl);
	        	}
	        	
	        	switch (view) {
		        	case LIST:
		        		// The rebuild happens here because it needs the GL10 that only draw
		        		// receives. Clearing changed afterwards lets onTouch forward events to the
		        		// list again. createGraph needs initGraph to have run.
		        		if (listView.changed) {
			        		createListTexture(gl);
			        		createGraph(gl);
		        			listView.changed = false;
		        		}
		        		
		        		buttons[ti][4].draw(gl);
		        		listView.draw(gl);
		        		iconRenderer.draw(gl, "prs_kiroku_today.png", todayRect);
		        		TimeAttackHud.drawNumber(gl, HistoryController.getInstance().getTimeAttackTodayCount(), endlessAchievements, digitsRenderer, timeRect1[0]+vx, timeRect1[1], rtCharWidth, rtCharHeight);
		        		TimeAttackHud.drawNumber(gl, HistoryController.getInstance().getTimeAttackTotalCount(), endlessAchievements, digitsRenderer, timeRect2[0]+vx, timeRect2[1], rtCharWidth, rtCharHeight);
		        		break;
		        	case LINE_GRAPH:
		        		graph.onDrawFrame(gl);
		        		break;
	        	}
	        	
	        	break;
        }
    }

    /**
     * Only clears flags: sliding back inside a rect does not press it again, so releasing there
     * fires nothing.
     */
    public void cancelPressOutside(float x, float y) {
    	float rect[];
    	int ti = tab.index, tabCount = buttonRects.length;
    	
    	for (int i = 0; i < tabCount; i++) {
    		if (i == ti || i == RecordsTab.COMMON.index) {
    			final int buttonCount = buttonRects[i].length;
    		
    			for (int j = 0; j < buttonCount; j++) {
    				rect = buttonRects[i][j];
    				float left = rect[0] - rect[2]/2.0f;
    				float right = left + rect[2];
    				float bottom = rect[1] - rect[3]/2.0f;
    				float top = bottom + rect[3];
       	    		if (buttons[i][j].pressed) {
          	    		if (!(left < x && x < right && bottom < y && y < top)) {
           	    			buttons[i][j].pressed = false;
           	    		}
       	    		}
    	    	}
    		}
    	}
    }

    public void createListTexture(GL10 gl) {
        listView.createTexture(gl);
    }
}
