/*
 * Draws a scrollable graph of up to 100 database records through OpenGL layers and scrolls it by
 * touch. After requestCreate flags a rebuild, the next frame loads the records into the static
 * GraphState on the GL thread and creates each layer of the chosen row. Every frame then applies
 * scroll inertia and draws that row's layers in index order. Touches are mapped into GL
 * coordinates and become drag offsets and a release velocity, which updateInertia decays frame by
 * frame.
 */
package jp.d2c.db;

import android.content.Context;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;

import javax.microedition.khronos.opengles.GL10;

import jp.d2c.log.Logger;
import jp.d2c.pospos2.GlUtil;

public class GraphDrawer {
	private Context context;
	private GraphDatabase graphDatabase;
	private int graphType;
	
	//ログ出力用のタグ
	private final String tag = "GraphDrawing";
	
	/**
	 * graphType picks row 0 or 1. Slot 1 of each row stays null and is skipped. Lower slots are
	 * drawn first, so the background and axis sit under the bars, grid and labels.
	 */
	private GraphLayer[][] layers = new GraphLayer[2][5];
	
	private float touchStartX;
	private long touchTime;
	private float dragDelta;
	private float lastDragSeconds;
	private final int maxPoints = 100;
		
	/**
	 * It is static so requestCreate can flag a rebuild without an instance. The next onDrawFrame
	 * reads and clears it, and the constructor also clears it.
	 */
	private static boolean needsCreate;
	
	public GraphDrawer(Context context, GL10 gl) {
		layers[1][0] = new GraphLayerAxis();
		layers[1][2] = new GraphLayerBars();
		layers[1][3] = new GraphLayerGrid(true);
		layers[1][4] = new GraphLayerLabels();
		
		layers[0][0] = new GraphLayerBackground();
		layers[0][2] = new GraphLayerBars();
		layers[0][3] = new GraphLayerGrid(false);
		layers[0][4] = new GraphLayerLabels();
		
		this.context = context;
		
		needsCreate = false;
	}
	
	/**
	 * Maps a screen x in [0, normalizeScaleX] to [-1, 1]; the midpoint gives 0.
	 */
	private float toGlX(float x) {
		x = (x / GlUtil.normalizeScaleX * 2) - 1;
		return x;
	}
	
	/**
	 * Screen y grows downward, so y = 0 maps to unitScale and y = normalizeScaleY maps to
	 * -unitScale.
	 */
	private float toGlY(float y) {
		y = GlUtil.unitScale + ((y / GlUtil.normalizeScaleY) * (-2) * GlUtil.unitScale);
		return y;
	}
	
	private boolean loadData(int dataType) {
		Logger.logInfo(tag, "getDBData");
		graphDatabase = new GraphDatabase(context);
		Cursor c = this.graphDatabase.queryRecords(dataType);
		int count = c.getCount();
		Logger.logInfo(tag, "count " + count);
		// The arrays are capped at maxPoints. With no rows, the arrays are empty, maxValue stays 0
		// and minValue stays Float.MAX_VALUE.
		GraphState.pointCount = Math.min(maxPoints, count);
		GraphState.maxValue = 0.0f;
		GraphState.minValue = Float.MAX_VALUE;
		GraphState.values = new float[GraphState.pointCount];
		GraphState.labels = new String[GraphState.pointCount];
		int index = 0;
		
		if (c.moveToFirst()) {
			do {
				int valueColumn;
				// Column 2 holds the value and column 1 the label; data type 1 reads the value as
				// an int.
				if(dataType == 1){
					valueColumn = 2;
					GraphState.values[index] = c.getInt(valueColumn);
				}else{
					valueColumn = 2;
					GraphState.values[index] = c.getFloat(valueColumn);
				}
				GraphState.maxValue = Math.max(GraphState.values[index], GraphState.maxValue);
				GraphState.minValue = Math.min(GraphState.values[index], GraphState.minValue);
				GraphState.labels[index] = c.getString(1);
				index++;
				if (index >= maxPoints) {
					break;
				}
			} while (c.moveToNext());
		}
		c.close();
		this.graphDatabase.close();
		return true;
	}
	
	public static float maxScroll() {
		// With 8 points or fewer the limit is minScroll. Beyond that it grows linearly: 100 points
		// gives -0.1036956 + 0.983690 = 0.8799944.
		return GraphState.pointCount <= 8 ? GraphState.minScroll : -0.1036956f + 0.00983690f * GraphState.pointCount;
	}
	
	private void updateInertia() {
		// Runs only while the speed exceeds 0.001. dt is measured from the last move, so it keeps
		// growing after release while the velocity shrinks by 0.8 each frame. The offset is
		// clamped to [minScroll, maxScroll()].
		if(GraphState.scrollVelocity > 0.001f || GraphState.scrollVelocity < -0.001f){
			long currentTime = SystemClock.uptimeMillis();
			float dt = (currentTime - this.touchTime) / 1000.0f;
			GraphState.scrollOffset += GraphState.scrollVelocity * dt * dt * 0.05f;
			GraphState.scrollVelocity *= 0.8f;
			if (GraphState.scrollOffset <= GraphState.minScroll) {
				GraphState.scrollOffset = GraphState.minScroll;
	        } else if (GraphState.scrollOffset > maxScroll()) {
	            GraphState.scrollOffset = maxScroll();
	        }
		}
	}
	
	public void onTouchDown(float x, float y) {
		// A release with no move since this touch sets no velocity.
		this.lastDragSeconds = 0.0f;
		// Only a touch inside this fixed GL-space rectangle starts a drag; a touch elsewhere
		// clears dragging, so later moves are ignored.
		if(-0.80625f < x && x < 0.78125f && -0.79375f < y &&  y < 0.64375f){
			this.touchStartX = x;
			GraphState.isDragging = true;
			this.touchTime = SystemClock.uptimeMillis();
			GraphState.scrollVelocity = 0.0f;
		}else{
			GraphState.isDragging = false;
		}
	}
	
	public void setGraphType(int graphType){
		this.graphType = graphType;
	}
	
	public void onTouchEvent(MotionEvent event){
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				this.onTouchDown(toGlX(event.getX()), toGlY(event.getY()));
				break;
			case MotionEvent.ACTION_MOVE:
				this.onTouchMove(toGlX(event.getX()), toGlY(event.getY()));
				break;
			case MotionEvent.ACTION_UP:
				this.onTouchUp(toGlX(event.getX()), toGlY(event.getY()));
				break;
		}
	}
		
	public void onDrawFrame(GL10 gl) {
		updateInertia();
		if(needsCreate){
			needsCreate = false;
			this.createGraph(gl);
			// The caller's resetScroll ran on the previous graph's point count.
			resetScroll();
		}
		for(int i=0, n=this.layers[graphType].length; i<n; i++){
			if(this.layers[graphType][i] != null){
				this.layers[graphType][i].draw(gl);
			}
		}
	}
		
	public void resetScroll() {
		GraphState.scrollVelocity = 0.0f;
		GraphState.scrollOffset = maxScroll();
	}
	
	public static void requestCreate(){
		needsCreate = true;
	}
	
	public void createGraph(GL10 gl) {
		Logger.logInfo(tag, "create");
		
		if(this.loadData(graphType)){
			for(int i=0, n=this.layers[graphType].length; i<n; i++){
				if(this.layers[graphType][i] != null){
					this.layers[graphType][i].create(gl);
				}
			}
		}
		System.gc();
	}
	
	public void onTouchMove(float x, float y) {
		if (GraphState.isDragging) {
			// Moving the finger left raises the offset: going from x 0.5 to 0.3 adds 0.02. The
			// start point and time then advance, so each move adds only its own step.
			this.dragDelta = (this.touchStartX - x) * 0.1f;
			long currentTime = SystemClock.uptimeMillis();
			this.lastDragSeconds = (currentTime - this.touchTime) / 1000.0f;
			GraphState.scrollOffset += this.dragDelta;
			if (GraphState.scrollOffset <= GraphState.minScroll) {
				GraphState.scrollOffset = GraphState.minScroll;
			} else if (GraphState.scrollOffset > maxScroll()) {
				GraphState.scrollOffset = maxScroll();
			}
			this.touchStartX = x;
			this.touchTime = currentTime;
		}
	}
	
	public void onTouchUp(float x, float y) {
		GraphState.isDragging = false;
		if (this.lastDragSeconds > 0.0001f) {
			// The velocity is the last step divided by its duration squared: 0.02 over 0.016 s
			// gives 78.125.
			GraphState.scrollVelocity = (this.dragDelta / (this.lastDragSeconds * this.lastDragSeconds));
		}
	}
}
