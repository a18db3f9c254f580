/*
 * Runs FMSceneAnimator objects on an FMMap as an ordered list of steps, each made of one primary
 * animator plus optional animators playing beside it. Builder, togethers and nexts fill the list;
 * start schedules a fixed-rate timer task that calls update each frame. update applies every
 * animator of the current step as an incremental change to the map, moves to the next step once
 * the step's duration has passed, and cancels after the last step or once the summed duration is
 * reached. mCurrentState is a bit union of the running animators' kinds and decides which kinds
 * get applied.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.geometry.FMScreenCoord;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

public final class FMSceneAnimatorSet extends FMAnimator{

	/**
	 * Every animator added, primary or parallel, keyed to its node; in this class it serves only
	 * to reject adding the same animator twice.
	 */
	private Map<FMSceneAnimator, Node> nodeMap = new HashMap<FMSceneAnimator, Node>();
	/**
	 * Steps in play order; parallel animators live in a step's children, not here.
	 */
	private ArrayList<Node> nodes = new ArrayList<Node>();
	/**
	 * One step: its primary animator, the animators added with together, and the step length.
	 */
	class Node {
		FMSceneAnimator animator;
		ArrayList<Node> children;
		/**
		 * Longest mDuration among the primary and its children, e.g. a 500 ms primary with an 800
		 * ms child gives 800.
		 */
		long duration ;
		public Node(FMSceneAnimator animator) {
			this.animator = animator;
			duration = animator.mDuration;
		}
		public void addChild(Node node){
			if (children == null) {
				children = new ArrayList<Node>();
			}
			children.add(node);
			if (duration < node.animator.mDuration) {
				duration = node.animator.mDuration;
			}
		}
		public boolean hasChildren(){
			return children != null && !children.isEmpty();
		}
	}
	
	public FMSceneAnimatorSet(FMMap map) {
		super(map);
	}

	/**
	 * Replaces the whole set with one step: the first animator is primary and the rest play beside
	 * it. A null or empty list, or an active run, leaves the set unchanged.
	 */
	public void togethers(ArrayList<FMSceneAnimator> animArr){
		if (animArr == null || animArr.isEmpty() || isAnimating()) {
			return;
		}
		nodeMap.clear();
		nodes.clear();
		
		Builder builder = this.play(animArr.get(0));
		int len = animArr.size();
		for (int i = 1; i < len; i++) {
			builder.together(animArr.get(i));
		}
	}
	
	/**
	 * Replaces the set with one step per animator, played one after another in list order; ignored
	 * under the same conditions as togethers.
	 */
	public void nexts(ArrayList<FMSceneAnimator> animArr) {
		if (animArr == null || animArr.isEmpty() || isAnimating()) {
			return;
		}
		nodeMap.clear();
		nodes.clear();
		
		Builder builder = this.play(animArr.get(0));
		int len = animArr.size();
		for (int i = 1; i < len; i++) {
			builder.next(animArr.get(i));
		}
	}
	
	/**
	 * Starts a new step at the end of the list; the returned Builder attaches later calls to it.
	 */
	public Builder play(FMSceneAnimator anim){
		return new Builder(anim);
	}
	
	
	/**
	 * Tracks the step being built: together adds to it, next appends a new step and makes that one
	 * current. Adding an animator already in the set throws IllegalArgumentException.
	 */
	public class Builder {
		Node node ;
		
		Builder(FMSceneAnimator anim) {
			if (isAnimating()) {
				FMLog.i("FMSceneAnimatorGroup.Builder(anim)", "invalid operation because the animation is running!");
				return;
			}
			if (nodeMap.containsKey(anim)) {
				throw new IllegalArgumentException("can't set a animator object twice! ");
			}
			Node node = new Node(anim);
			nodes.add(node);
			nodeMap.put(anim, node);
			this.node = node;
		}
		
		public Builder together(FMSceneAnimator anim) {
			if (isAnimating()) {
				FMLog.i("FMSceneAnimatorGroup.Builder.together(anim)", "invalid operation because the animation is running!");
				return this;
			}
			if (nodeMap.containsKey(anim)) {
				throw new IllegalArgumentException("can't set a animator object twice! ");
			}
			Node node = new Node(anim);
			nodeMap.put(anim, node);
			// Parallel animators go only into nodeMap and the step's children, so they never
			// become steps of their own; addChild may lengthen the step.
			this.node.addChild(node);
			return this;
		}
		
		public Builder next(FMSceneAnimator anim) {
			if (isAnimating()) {
				FMLog.i("FMSceneAnimatorGroup.Builder.next(anim)", "invalid operation because the animation is running!");
				return this;
			}
			if (nodeMap.containsKey(anim)) {
				throw new IllegalArgumentException("can't set a animator object twice! ");
			}
			Node node = new Node(anim);
			nodeMap.put(anim, node);
			nodes.add(node);
			this.node = node;
			return this;
		}
	}

	/**
	 * Index into nodes of the step now playing; nodeCount is the list size captured at start.
	 */
	private int currentIndex ;
	private int nodeCount ;
	private Node currentNode;
	/**
	 * Wall-clock start of the current step, and in mStartTime of the whole run; 0 means not yet
	 * stamped, and the next update sets it.
	 */
	private long nodeStartTime;
	/**
	 * Sum of step durations, e.g. steps of 800 and 300 ms give 1100; reaching it in update ends
	 * the run.
	 */
	private long totalDuration;
	
	/**
	 * Moves to the next step, or cancels past the last one. The new step's bits join
	 * mCurrentState, its clock restarts and update runs at once, so it is drawn near time 0 in the
	 * same tick; a zero-length step finishes and advances within that call.
	 */
	private void advance(){
		currentIndex++;
		if (currentIndex > nodeCount - 1) {
			cancel();
			return;
		}
		currentNode = nodes.get(currentIndex);
		mCurrentState |= currentNode.animator.mCurrentState;
		nodeStartTime = System.currentTimeMillis();
		update();
	}
	
	@Override
	protected void ready() {
		
	}

	@Override
	public void start() {
		if (isAnimating()) {
			return;
		}
		if (nodes.isEmpty()) {
			return;
		}
		// Zeroed times are stamped by the first update, so the run's clock starts at the first
		// frame after the delay, not here.
		mStartTime = 0;
		nodeStartTime = 0;
		nodeCount = nodes.size();
		FMAnimatorTimer timer = FMAnimatorTimer.getTimer();
		long framePeriod = FMMath.clamp(mMap.getRender().getFrameTime(), 24, 30);
		totalDuration = 0;
		for (Node node : nodes) {
			totalDuration += node.duration;
		}
		
		mTask = new TimerTask() {
			@Override
			public void run() {
				update();
			}
		};
		// The flag is set before the timer is scheduled, because update returns early without it.
		mAnimating.set(true);
		currentIndex = 0;
		currentNode = nodes.get(currentIndex);
		mCurrentState |= currentNode.animator.mCurrentState;
		// With no delay from setStartDelay, the first step's own mStartOffset becomes the timer
		// delay and stays stored in mStartOffset for later runs.
		if (mStartOffset == 0) {
			mStartOffset = currentNode.animator.mStartOffset;
		}
		timer.scheduleAtFixedRate(mTask, mStartOffset, framePeriod);
		if(this.getOnFMAnimatorListener()!=null){
			this.getOnFMAnimatorListener().startAnimator(this);
		}
	}

	@Override
	public void update() {
		// A view handle of 0 stops the run through cancel, which still notifies the listener.
		if (0 == mMap.getViewHandle()) {
			cancel();
			return;
		}

		if (!isAnimating()) {
			return;
		}
		
		long currentTime = System.currentTimeMillis();
		if (mStartTime == 0) {
			mStartTime = currentTime;
		}
		if (nodeStartTime == 0) {
			nodeStartTime = currentTime;
		}
		long elapseTime = currentTime - mStartTime;
		long nodeElapseTime = currentTime - nodeStartTime;
		
		// The total time limit ends the run even if steps remain; the running step is first drawn
		// at its end.
		boolean timeUp = elapseTime >= totalDuration;
		if (timeUp) {
			nodeElapseTime = currentNode.duration;
		}
		applyAnimator(nodeElapseTime, currentNode.animator);
		// Parallel animators share the step clock; their bits are added each frame and each is
		// clamped to its own duration.
		if (currentNode.hasChildren()) {
			for (Node node : currentNode.children) {
				mCurrentState |= node.animator.mCurrentState;
				applyAnimator(nodeElapseTime, node.animator);
			}
		}
		// One map refresh per frame, after all of the step's changes.
		mMap.updateMap();
		if (timeUp) {
			cancel();
		} else if (nodeElapseTime >= currentNode.duration) {
			// The finished step, drawn at its end above, has its bits removed with XOR before
			// moving on.
			mCurrentState ^= currentNode.animator.mCurrentState;
			advance();
		}
	}
	
	/**
	 * Past its own duration an animator is held at its end values; drawing them again changes
	 * nothing, since each frame applies only the change since the last one.
	 */
	private void applyAnimator(long nodeElapseTime, FMSceneAnimator animator) {
		// Example: a step length of 800 and this animator's 500 ms; at 650 ms it is applied at
		// 500, its end value.
		nodeElapseTime = Math.min(nodeElapseTime, animator.mDuration);
		// The set's bits are a union over the step's animators, so each kind also needs that
		// animator's state object. Moves use map coordinates, as in FMSceneAnimator.
		if ((mCurrentState & ANIM_MOVE) != 0 && animator.moveState != null) {
			// Each frame moves from the last applied point to the newly interpolated one, so the
			// map gets only the difference.
			animator.moveState.nextX = (float) animator.mInterpolator.getXInterpolateValue(nodeElapseTime,
					animator.moveState.startX, animator.moveState.endX - animator.moveState.startX,
					animator.mDuration);
			animator.moveState.nextY = (float) animator.mInterpolator.getYInterpolateValue(nodeElapseTime,
					animator.moveState.startY, animator.moveState.endY - animator.moveState.startY,
					animator.mDuration);
			FMMapCoord start = new FMMapCoord(animator.moveState.currentX, animator.moveState.currentY);
			FMMapCoord end = new FMMapCoord(animator.moveState.nextX, animator.moveState.nextY);
			mMap.move(start, end, false);
			animator.moveState.currentX = animator.moveState.nextX;
			animator.moveState.currentY = animator.moveState.nextY;
		}
		
		if ((mCurrentState & ANIM_SCALE) != 0  && animator.zoomState != null) {
			// Scale goes from 1 toward scaleDelta and is applied as the ratio to the last value:
			// with scaleDelta 2, values 1.5 then 2 give zoom(1.5) then zoom(1.333), a product of
			// 2.
			double scaleProgress = animator.mInterpolator.getXInterpolateValue(nodeElapseTime, 
					1,
					animator.zoomState.scaleDelta - 1, 
					animator.mDuration);
			double  scale = scaleProgress / animator.zoomState.scaleProgress;
			mMap.zoom((float) scale);
			animator.zoomState.scaleProgress = scaleProgress;
		}
		
		if ((mCurrentState & ANIM_ROTATE) != 0 && animator.rotateState != null) {
			double rotateProgress = animator.mInterpolator.getXInterpolateValue(nodeElapseTime,
					0, animator.rotateState.angleDelta, animator.mDuration);
			// Applied as the difference from the last angle: with angleDelta 90, values 30 then 90
			// rotate by 30 then 60.
			double rotate = rotateProgress - animator.rotateState.angleProgress ;
			mMap.rotate((float) rotate);
			animator.rotateState.angleProgress = rotateProgress;
		}
		
		if ((mCurrentState & ANIM_TILT) != 0 && animator.tiltState != null) {
			float angle = mMap.getTiltAngle();
			// Outside 30 to 90 the frame leaves tiltProgress unchanged, so the next applied frame
			// catches up the skipped change.
			if (angle >= 30 && angle <= 90) {
				double tiltProgress = animator.mInterpolator.getXInterpolateValue(nodeElapseTime,
						animator.tiltState.tiltStart, animator.tiltState.tiltDelta, animator.mDuration);
				double tilt = tiltProgress - animator.tiltState.tiltProgress ;
				mMap.incline((float) tilt);
				animator.tiltState.tiltProgress = tiltProgress;
			}
		}
		
		if ((mCurrentState & ANIM_FLING) != 0 && animator.flyState != null) {
			// The Bounce and Cubic interpolators return b for a zero change, making dx equal
			// velocityX.
			float dx = -(float) animator.mInterpolator.getXInterpolateValue(nodeElapseTime, 
					-animator.flyState.velocityX,
					0, 
					animator.mDuration);

			float dy = -(float) animator.mInterpolator.getYInterpolateValue(
					nodeElapseTime, 
					-animator.flyState.velocityY, 
					0, 
					animator.mDuration);
			
			// Position runs linearly from end at velocity in units per second: velocityX 200 at
			// 500 ms gives endX + 100.
			animator.flyState.nextX = animator.flyState.endX + dx * nodeElapseTime / 1000.0;
			animator.flyState.nextY = animator.flyState.endY + dy * nodeElapseTime / 1000.0;
			
			FMScreenCoord start = new FMScreenCoord((float) animator.flyState.currentStartX,
					(float) animator.flyState.currentStartY);
			FMScreenCoord end = new FMScreenCoord((float) animator.flyState.nextX,
					(float) animator.flyState.nextY);
			// Unlike the move above, fling moves use screen coordinates, from the previous point
			// to the new one.
			mMap.move(start, end);
			
			animator.flyState.currentStartX = animator.flyState.nextX;
			animator.flyState.currentStartY = animator.flyState.nextY;
		}
	}

	/**
	 * Timer delay before the first frame; 0 lets start use the first step's offset.
	 */
	public FMSceneAnimatorSet setStartDelay(long delayTime) {
		mStartOffset = delayTime;
		return this;
	}
	
	@Override
	public void clear() {
		nodeMap.clear();
		for (Node node : nodes) {
			if (node.hasChildren()) {
				node.children.clear();
			}
		}
		nodes.clear();
	}
	
	@Override
	public void cancel() {
		mAnimating.set(false);
		currentIndex = 0;
		nodeStartTime = 0;
		mCurrentState = ANIM_NONE;
		
		if (mTask != null) {
			mTask.cancel();
			FMAnimatorTimer.getTimer().purge();
			mTask = null;
		}
		
		if(this.getOnFMAnimatorListener()!=null){
			this.getOnFMAnimatorListener().endAnimator(this);
		}
	}

	/**
	 * Receives startAnimator after scheduling and endAnimator from each cancel; null means no
	 * callbacks.
	 */
	private OnFMAnimatorListener listener=null;
	public void setOnFMAnimatorListener(OnFMAnimatorListener l){
		this.listener = l;
	}
	public OnFMAnimatorListener getOnFMAnimatorListener(){
		return this.listener;
	}
	public void cancelListener(){
		this.listener = null;
	}
	
}
