/*
 * Keeps the player's achievement rank. Level definitions are parsed from an XML key/value list
 * into a map indexed from 0, and the current level is found from the endless-mode total count.
 * When a bonus moves the rank, updateParticles builds fireworks, and the draw methods animate the
 * banner, fireworks and title over time counted from baseTime. parseLevels must run before any
 * getter, and setSpriteDrawer before drawing.
 */
package jp.d2c.pospos2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.opengles.GL10;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

//実績レベルを管理するシングルトンの実装

public class AchievementController {

	/**
	 * Created eagerly, so getInstance always returns the same object.
	 */
	private static AchievementController instance = new AchievementController(); 
	private static final String[] levelKeys = { "file_name", "name", "shoji_kami", "slide_time", "target", "alpha_lower", "alpha_time", "alpha_upper", "max", "min", "times"};
	/**
	 * Keys are Integer indexes 0 to n-1 in file order, as parseLevels puts them.
	 */
	public Map levels;
	public int score;
	private int currentLevel = 0;	
	private float scrollPosition;
	private float baseTime;
	private Vector particles = new Vector();
	private int lastIndex;
	public boolean active;
	public boolean dirty;
	private SpriteRenderer spriteDrawer;

	private AchievementController(){
		AppGlobals.log("AchievementController", "AchievementControllerのコンストラクタ");
	}

	/**
	 * Achievementコントローラのインスタンスを返す
	 * @return
	 */
	public static AchievementController getInstance () {
		return instance; 
	}

	//levelのスコアから、現在の実績レベルを算出
	public int findLevelIndex(int score) {
		// Returns the first level whose times exceeds the score, else the last. With times 10, 30
		// and 60, a score of 25 gives 1 and a score of 60 gives 2.
		for(int i=0;i<levels.size();++i) {
			AchievementLevel l = (AchievementLevel)levels.get(i);
			if(l.times > score){
				return i;
			}
		}
		return levels.size()-1;
	}

	public void setScroll(float x) {
		scrollPosition = x;
	}

	public void updateParticles(float pos,int bonus) {
		int previousLevel = currentLevel;
		score = HistoryController.getInstance().getEndlessTotalCount() + bonus;
		currentLevel = findLevelIndex(score);
		
		// Fireworks are rebuilt only on a level change. There is one per level below the new one,
		// of kind i % 3, at a random x in [-0.5, 0.5) and y in [-0.75, 0.75). baseTime then
		// restarts the animation at pos.
		if(previousLevel != currentLevel) {
			lastIndex  =0;
			particles.removeAllElements();
			
			for(int i=0;i<currentLevel;++i) {
				float xp = (float)Math.random()*1.0f-0.5f;
				float yp = (float)Math.random()*1.5f-0.75f;
				Firework f = new Firework(spriteDrawer,i%3,xp,yp,1.0f,1.0f);
				f.setProgress(pos);
				particles.add(f);
			}
			baseTime = pos;
			dirty = true;
		}
	}

	public void parseLevels(InputStream ip) throws IOException, XmlPullParserException{
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xpp = factory.newPullParser();
		
		String currentKey = null;
		xpp.setInput(ip,null);
		int eventType = xpp.getEventType();
		
		Map integerHash = new HashMap();
		Map stringHash = new HashMap();
		Map floatHash = new HashMap();
		
		boolean closeLevel = false;
		
		int levelIndex = 0;
		// Each key element sets currentKey, and the next integer, string or real element stores
		// its value under that key in the map for its type.
		while(eventType != XmlPullParser.END_DOCUMENT) {
			if(eventType == XmlPullParser.START_DOCUMENT) {
				AppGlobals.log("AchievementController","START_DOCUMENT");
				// A new document replaces any levels parsed earlier.
				levels = new HashMap();
			} else if(eventType == XmlPullParser.START_TAG) {
				if(xpp.getName().equalsIgnoreCase("key")) {
					xpp.next();
					for(int i=0;i<levelKeys.length;++i) {
						if(xpp.getText().equalsIgnoreCase(levelKeys[i])) {
							currentKey = levelKeys[i];
							if(currentKey.equalsIgnoreCase(levelKeys[0])) {
								if( (integerHash.isEmpty() == false) && (stringHash.isEmpty() == false) && (floatHash.isEmpty() == false)) {
								}
							}else if(currentKey.equalsIgnoreCase(levelKeys[10])) {
								closeLevel = true;
							}
							break;
						}
					}
				} else if(xpp.getName().equalsIgnoreCase("integer")) {
					xpp.next();
					integerHash.put(currentKey,Integer.parseInt(xpp.getText()));
					// A level is built when the integer for times arrives, so times must be each
					// level's last key. The three maps are then cleared for the next level. The
					// target value is read but not copied.
					if (closeLevel && currentKey.equalsIgnoreCase(levelKeys[10])) {
						if ((integerHash.isEmpty() == false) && (stringHash.isEmpty() == false) && (floatHash.isEmpty() == false)) {
							AchievementLevel l = new AchievementLevel(this);
							l.fileName = (String)stringHash.get(levelKeys[0]);
							l.name = (String)stringHash.get(levelKeys[1]);
							l.shojiKami =  (String)stringHash.get(levelKeys[2]);
							l.slideTime = (Float)floatHash.get(levelKeys[3]);
							//target
							l.alphaLower = (Integer)integerHash.get(levelKeys[5]);
							l.alphaTime = (Float)floatHash.get(levelKeys[6]);
							l.alphaUpper = (Integer)integerHash.get(levelKeys[7]);
							l.max = (Integer)integerHash.get(levelKeys[8]);
							l.min = (Integer)integerHash.get(levelKeys[9]);
							l.times = (Integer)integerHash.get(levelKeys[10]);	
							levels.put(levelIndex, l);
							levelIndex++;
							integerHash.clear();
							stringHash.clear();
							floatHash.clear();
							closeLevel = false;
						}
					}
				} else if (xpp.getName().equalsIgnoreCase("string")) {
					xpp.next();
					stringHash.put(currentKey,xpp.getText());
				} else if(xpp.getName().equalsIgnoreCase("real")) {
					xpp.next();
					floatHash.put(currentKey, Float.parseFloat(xpp.getText()));
				}
			}
			eventType = xpp.next();
		}
		// The rank starts from the stored total with no bonus.
		score = HistoryController.getInstance().getEndlessTotalCount();
		currentLevel = findLevelIndex(score);
	}

	public void drawLevelBanner(GL10 gl, float x, float y, float w, float h) {
		AchievementLevel a = (AchievementLevel)levels.get(currentLevel);
		spriteDrawer.draw(gl, a.fileName, x, y, w, h);
	}
	
	public void drawLevelFull(GL10 gl, float x, float y, float w, float h,float r,float g,float b,float alpha) {
		AchievementLevel a = (AchievementLevel)levels.get(currentLevel);
		spriteDrawer.drawTinted(gl, a.fileName, x, y, w, h,r,g,b,alpha);
	}

	public void drawLevelWithScroll(GL10 gl, float pos, int index, float x, float y, float w, float h) {
		AchievementLevel a = (AchievementLevel)levels.get(currentLevel);
		
		float bpos = pos - baseTime;
		gl.glPushMatrix();
		// For 0.6 time units after baseTime the banner shrinks from double size to normal, scaled
		// around x, y; bpos 0.3 gives a scale of 1.5.
		if(bpos < 0.6f) {
			float scale = (2.0f - bpos * 1.666666666f);
			gl.glTranslatef(x, y, 0);
			gl.glScalef(scale, scale, 0);
			x = 0;
			y = 0;
		}
		spriteDrawer.draw(gl, a.fileName, x, y, w, h);
		gl.glPopMatrix();
		
		if(active) {
			drawParticles(gl,pos-scrollPosition,a,x,y,w,h);
		}		
	}

	
	public void drawParticles(GL10 gl, float pos, AchievementLevel a, float x, float y, float w, float h) {
		// Each firework owns a 0.6-unit slot. The rank-up sound plays once whenever the slot index
		// changes, including the slot just after the last firework.
		int index = (int)(pos / 0.600f);
		
		Firework f = null;
		if(index <= particles.size()) {
			if(lastIndex != index) {
				SoundManager.getInstance().playRankUp();
				lastIndex = index;
			}
		}

		if(index < particles.size()) {
			f = (Firework)particles.get(index);
			f.draw(gl, pos-index * 0.600f);
		}
		
		gl.glPushMatrix();
		w *= 4.0f;
		h *= 4.0f;
		// The title stays until two slots after the fireworks end: at level 5 the five fireworks
		// fill 0 to 3.0, and reset runs once pos reaches 4.2.
		float threshold = 0.600f * (currentLevel + 3 - 1);
		
		float yOffset = 0;
		if (pos < threshold) {
			float scale;
			// In the first slot the title shrinks from 3 times to normal size, moved up 0.5; after
			// that it is drawn unscaled at y offset 0.5.
			if (pos < 0.600f) {
				scale = (3.0f - (pos * 3.3333333f));
				gl.glTranslatef(0.0f, 0.5f, 0.0f);
				gl.glScalef(scale, scale, 0);
				yOffset = 0;
			} else {
				yOffset = 0.500f;
			}
			if(currentLevel < 10) { //初級の称号表示
				spriteDrawer.draw(gl, "shokyu.png", 0.000f, yOffset, w, h);
			}else if(currentLevel < 20) { //段位の称号表示
				spriteDrawer.draw(gl, "shodan.png", 0.000f, yOffset, w, h);
			}else{  //皆伝の称号表示
				spriteDrawer.draw(gl, "menkyokaiden.png", 0.000f, yOffset, w, h);
			}
			
			gl.glPushMatrix();
			gl.glTranslatef(0.000f, -0.800f, 0.000f);
			spriteDrawer.draw(gl, a.fileName,0.000f, yOffset, w, h);
			gl.glPopMatrix();
		} else {
			AppGlobals.log("AchievementController", "はなび終わり　--");
			reset();
		}
		gl.glPopMatrix();
	}

	public void setSpriteDrawer(SpriteRenderer spriteDrawer){
		this.spriteDrawer = spriteDrawer;
	}

	// 実績までの得点を算出
	public int remainingToNext(int k) {
		// Returns the count reached inside the current span. With previous times 10, current times
		// 30 and total plus k = 25, sub is 5 and the result is 20 - 5 = 15. Past the threshold it
		// returns the full span.
		int sub = (((AchievementLevel)levels.get(currentLevel)).times - (HistoryController.getInstance().getEndlessTotalCount()+k));
		return (sub < 0)? getRequiredCount(): getRequiredCount() - sub;
	}
	
	public String getIconName(){
		// Levels 0 to 8 get the first icon, 9 to 18 the second, and the rest the third.
		if( currentLevel+1 < 10){
			return "mes_h_count_k.png"; //初級アイコン
		}else if(currentLevel+1 < 20){
			return "mes_h_count_d.png"; //段位アイコン
		}else{
			return "mes_h_count_m.png"; //皆伝アイコン
		}
	}
	
	//補間求める
	public float interpolateScore(int k) {
		int l=0,u=0;
		AchievementLevel a;
				
		// At the last level the previous level is used. The result moves linearly from alphaUpper
		// at the previous threshold u to alphaLower at times. With upper 200, lower 100, u 10,
		// times 30 and k 20, the slope is -5 and the result 150.
		l = (this.levels.size()-1 <= this.currentLevel )?(this.currentLevel-1):this.currentLevel;
		u =  (l == 0)?0:((AchievementLevel)this.levels.get(l-1)).times;
		a = (AchievementLevel)this.levels.get(l);
		
		float m = (float)(a.alphaLower - a.alphaUpper) / (a.times - u);
		float c = a.alphaUpper - u * m+ k * m;
		return c;
	}


	/**次の称号に到達するための設定された残り個数**/
	public int getRequiredCount() {
			
		// The span of level l is its times minus the previous level's, or its own times for level
		// 0. With times 10, 30 and 60 at the last level, l is 1 and the span is 20.
		int l = (this.levels.size()-1 <= this.currentLevel )?(this.currentLevel-1):this.currentLevel;
		AchievementLevel a = (AchievementLevel)this.levels.get(l);
		
		int requiredCount = (l == 0)?a.times:a.times-((AchievementLevel)this.levels.get(l-1)).times; //最初のレベル ? そのまま : 1つ前のレベルとの差
		return requiredCount;
	}

	//---------------------------------------------------------
	//現在レベルのパラメータにアクセスするメソッド群
	//---------------------------------------------------------
	public String getShojiKami() {
		return ((AchievementLevel)levels.get(currentLevel)).shojiKami;
	}
	
	public int getMinMarks() {
		return ((AchievementLevel)levels.get(currentLevel)).min;
	}
	
	public int getMaxMarks() {
		return ((AchievementLevel)levels.get(currentLevel)).max;
	}
	
	public float getSlideTime() {
		return ((AchievementLevel)levels.get(currentLevel)).slideTime;
	}
	
	public float getAlphaTime() {
		return ((AchievementLevel)levels.get(currentLevel)).alphaTime;
	}
	public int getLevelThreshold() {
		return ((AchievementLevel)levels.get(currentLevel)).times;
	}
	
	//リセットするメソッド
	public void reset() {
		// Clearing active stops drawLevelWithScroll from drawing fireworks until the flag is set
		// again.
		active = false;
		dirty = false;
	}
		
	public void setOffscreen() {
		// Puts baseTime far back, so the banner zoom in drawLevelWithScroll is skipped for any pos
		// of -2.4 or more.
		baseTime = -3.0f;
	}
		
}
