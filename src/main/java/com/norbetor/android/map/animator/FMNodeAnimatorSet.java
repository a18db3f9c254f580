/*
 * Plays a chain of height animations on one image marker, one node after another, on a shared
 * timer. Builder.next appends a node to the chain, and Builder.together attaches a child to the
 * node added last; each node lasts as long as its longest animator. start spins until the marker
 * has a native handle, sums the node durations and schedules update at a clamped frame interval.
 * update picks the current node by elapsed time, moves on through advanceNode, and sends height
 * changes to the marker through updateAnimator. cancel stops the timer task, and clear empties the
 * node lists.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

class FMNodeAnimatorSet extends FMAnimator {
	private ArrayList<AnimatorNode> nodes = new ArrayList<AnimatorNode>();
	/**
	 * Each animator maps to its node, so the Builder can reject an animator that is added a second
	 * time.
	 */
	private Map<FMNodeAnimator, AnimatorNode> animatorNodes = new HashMap<FMNodeAnimator, AnimatorNode>();
	
	private int index;
	private AnimatorNode current;
	private int count;
	/**
	 * Time the current node began; 0 means the next update sets it to the current time.
	 */
	private long lastNodeTime;
	private long startTime;
	private long startOffset;
	/**
	 * Sum of the chain's node durations, added up in start; the set stops once the total elapsed
	 * time reaches it.
	 */
	private long totalDuration;
	
	private FMImageMarker target;

	FMNodeAnimatorSet(FMMap map) {
		super(map);
	}

	protected void ready() {
		while (target.getHandle() == 0);	
	}
	
	public void start() {
		if (target == null) {
			throw new NullPointerException("the target can't be null! ");
		}
		if (isAnimating() || nodes.isEmpty())
			return;

		ready();
		startTime = 0;
		lastNodeTime = 0;
		count = nodes.size();

		final FMAnimatorTimer timer = FMAnimatorTimer.getTimer();
		// The tick period is the render frame time held within 20–30 ms: a 16 ms frame gives 20,
		// and a 40 ms frame gives 30.
		final long delayMillis = FMMath.clamp(mMap.getRender().getFrameTime(), 20L, 30L);
		mTask = new TimerTask() {
			@Override
			public void run() {
				update();
			}
		};

		for (AnimatorNode node : nodes) {
			totalDuration += node.duration;
		}

		mAnimating.set(true);
		index = 0;
		current = nodes.get(index);
		// If no offset was set, the first node's start delay becomes the delay before the first
		// tick.
		if(startOffset == 0) {
			startOffset = current.animator.mStartOffset;
		}
		timer.scheduleAtFixedRate(mTask, startOffset, delayMillis);
	}

	private void advanceNode() {
		index++;
		// Stepping past the last node ends the whole set.
		if (index >  count - 1) {
			cancel();
			return;
		}
		current = nodes.get(index);
		lastNodeTime = System.currentTimeMillis();
		// The new node is drawn in the same tick, with an elapsed time of about 0 because
		// lastNodeTime was just set.
		update();
	}
	
	protected void update() {
		if (mMap.getViewHandle() == 0) {
			cancel();
			return;
		}
		
		if(!isAnimating())
			return;
		
		long currentTime = System.currentTimeMillis();
		
		// Zero clocks are anchored on the first tick, so the timer's start delay is not counted as
		// animation time.
		if(startTime == 0)
			startTime = currentTime;
		if(lastNodeTime == 0)
			lastNodeTime = currentTime;
		
		long totalElapsed = currentTime - startTime;
		long nodeElapsed = currentTime - lastNodeTime;
		// The total limit is checked before the node limit. With nodes of 300 and 500 ms, the
		// first node gives way at 300 ms and the set ends at 800 ms.
		if(totalElapsed >= totalDuration) {
			cancel();
			return;
		} else if(nodeElapsed >= current.duration) {
			advanceNode();
			return;
		}
		
		updateAnimator(nodeElapsed, current.animator);
		// Child animators run on the same node clock as the node's own animator.
		if(current.hasChildren()) {
			for(AnimatorNode node : current.children) {
				updateAnimator(nodeElapsed, node.animator);
			}
		}
		
	}
	
	private void updateAnimator(long deltaTime, FMNodeAnimator animator) {
		// An animator past its own duration is skipped, so a short child stops while its node runs
		// on to the longest child's duration.
		if (deltaTime >= animator.mDuration)
			return;

		// An end height of 0 means this animator changes no height.
		if (animator.endHeight != 0 ) {
			float height = (float) animator.mInterpolator.getXInterpolateValue(deltaTime, 
					animator.startHeight, animator.endHeight - animator.startHeight, animator.mDuration);
			if(mMap.getViewHandle() != 0) {
				// The marker gets the change since the last frame, not an absolute height; if the
				// interpolated height goes from 4 to 6, the marker moves up by 2.
				target.updateHeight(height - animator.currentHeight);
			}
			animator.currentHeight = height;
		}
	}
	
	public void cancel() {
		mAnimating.set(false);
		if (mTask != null) {
			mTask.cancel();
			FMAnimatorTimer.getTimer().purge();
			mTask = null;
		}
	}

	public void clear() {
		animatorNodes.clear();
		for (AnimatorNode node : nodes) {
			if(node.hasChildren()) {
				node.children.clear();
			}
		}
		nodes.clear();
	}

	class AnimatorNode {
		FMNodeAnimator animator;
		long duration;

		ArrayList<AnimatorNode> children;

		public AnimatorNode(FMNodeAnimator animator) {
			this.animator = animator;
			this.duration = animator.mDuration;
		}

		public void addChild(AnimatorNode node) {
			if (children == null)
				children = new ArrayList<FMNodeAnimatorSet.AnimatorNode>();
			children.add(node);
			// A node's duration becomes the largest of its own and its children's durations.
			if (this.duration < node.animator.mDuration) {
				this.duration = node.animator.mDuration;
			}
		}

		public boolean hasChildren() {
			return children == null ? false : !children.isEmpty();
		}
	}
	
	public class Builder {
		FMNodeAnimatorSet set = FMNodeAnimatorSet.this;

		AnimatorNode lastNode;

		public Builder together(FMNodeAnimator animator) {
			// While the set is running, Builder calls are logged and change nothing.
			if (!set.mAnimating.get()) {
				if (set.animatorNodes.containsKey(animator))
					throw new IllegalArgumentException("can't set a animator object twice! ");
				AnimatorNode node = set.new AnimatorNode(animator);
				set.animatorNodes.put(animator, node);
				// The child joins the node added by the latest next, so next must come before
				// together.
				lastNode.addChild(node);
			} else
				FMLog.i("FMSceneAnimatorGroup.Builder.together(anim)",
						"invalid operation because the animation is running!");
			return this;
		}

		public Builder next(FMNodeAnimator animator) {
			if (!set.mAnimating.get()) {
				if (set.animatorNodes.containsKey(animator))
					throw new IllegalArgumentException("can't set a animator object twice! ");
				AnimatorNode node = set.new AnimatorNode(animator);
				set.animatorNodes.put(animator, node);

				set.nodes.add(node);
				lastNode = node;
			} else
				FMLog.i("FMSceneAnimatorGroup.Builder.next(anim)",
						"invalid operation because the animation is running!");
			return this;
		}

	}
	
}
