/*
 * Package-private set that plays LayerAnimator steps as zooms of a list of FMLayer objects, using
 * the same node tree, duration sum and shared-timer scheme as the group set. It differs in tick
 * order: reaching the total or the node limit cancels or advances before drawing, so nothing is
 * drawn on that tick. Zoom values go straight to the map's layer proxy with all layers at once.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.layer.FMLayer;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * 地图图层的缩放动画集合
 */
final class FMLayerAnimatorSet extends FMAnimator{
	private ArrayList<FMLayer> layers;
	/**
	 * Keyed by animator to reject one animator added twice.
	 */
	private Map<LayerAnimator, LayerNode> nodeMap;
	private ArrayList<LayerNode> nodes;
	
	private LayerNode currentNode;
	private int nodeCount;
	private long totalDuration;
	private long nodeStartTime;
	private int nodeIndex;
	
	private OnFMAnimatorListener listener;
	
	FMLayerAnimatorSet(FMMap map) {
		super(map);
		layers = new ArrayList<FMLayer>();
		nodeMap = new HashMap<LayerAnimator, LayerNode>();
		nodes = new ArrayList<LayerNode>();
	}
	
	public class Builder {
		LayerNode node;
		FMLayerAnimatorSet owner;
		
		/**
		 * Adds a child to the builder's current node, extending that node's duration to the
		 * longest member; does nothing while animating.
		 */
		public Builder together(LayerAnimator anim) {
			if (!owner.isAnimating()) {
				if (owner.nodeMap.containsKey(anim)) {
					throw new IllegalArgumentException("can't set a animator object twice! ");
				}
				LayerNode node = owner.new LayerNode(anim);
				owner.nodeMap.put(anim, node);
				this.node.addChild(node);

			}
			return this;
		}

		/**
		 * Appends a new sequential step and makes it the node that later together calls attach to.
		 */
		public Builder next(LayerAnimator anim) {
			if (!owner.isAnimating()) {
				if (owner.nodeMap.containsKey(anim)) {
					throw new IllegalArgumentException("can't set a animator object twice! ");
				}

				LayerNode node = owner.new LayerNode(anim);
				owner.nodeMap.put(anim, node);
				
				owner.nodes.add(node);
				this.node = node;
			}
			return this;
		}
	}
	
	private void nextNode() {
		nodeIndex++;
		// Past the last step the set cancels; otherwise the new step's bits are added, its clock
		// restarts and update runs at once.
		if (nodeIndex > nodeCount - 1) {
			cancel();
			return;
		}

		currentNode = nodes.get(nodeIndex);
		mCurrentState |= currentNode.animator.mCurrentState;
		nodeStartTime = System.currentTimeMillis();
		update();
	}

	@Override
	protected void ready() {
		
	}

	@Override
	public void start() {
		// Nothing starts without target layers or while already running.
		if (isAnimating() || layers.isEmpty()) {
			return;
		}

		// 节点计数
		nodeCount = nodes.size();
		// 重置计时。
		mStartTime = 0;
		nodeStartTime = 0;

		FMAnimatorTimer timer = FMAnimatorTimer.getTimer();
		long totalTime = FMMath.clamp(mMap.getRender().getFrameTime(), 24, 30);
		mTask = new TimerTask() {
			@Override
			public void run() {
				update();
			}
		};

		// Sums top-level node durations; children are already covered by each node's maximum.
		totalDuration = 0;
		for (LayerNode node : nodes) {
			totalDuration += node.duration;
		}

		mAnimating.set(true);
		nodeIndex = 0;
		currentNode = nodes.get(nodeIndex);
		mCurrentState |= currentNode.animator.mCurrentState;
		// A nonzero offset set on the set takes precedence over the first step's offset.
		if (mStartOffset == 0) {
			mStartOffset = currentNode.animator.mStartOffset;
		}
		timer.scheduleAtFixedRate(mTask, mStartOffset, totalTime);
		if (getOnFMAnimatorListener() != null) {
			getOnFMAnimatorListener().startAnimator(this);
		}
	}

	@Override
	protected void update() {
		boolean isPause = mMap.getViewHandle() == 0;
		if (isPause) {
			cancel();
			return;
		}

		if (!isAnimating()) {
			return;
		}

		long curTime = System.currentTimeMillis();

		// 首次执行开始时间点
		if (mStartTime == 0) {
			mStartTime = curTime;
		}

		// 首次执行某个节点的开始时间点。
		if (nodeStartTime == 0) {
			nodeStartTime = curTime;
		}

		long elapsedTime = curTime - mStartTime;
		long nodeTime = curTime - nodeStartTime;

		// Checked before drawing: with steps of 500 and 300 ms, a tick at 810 ms cancels without
		// drawing.
		if (elapsedTime >= totalDuration) {
			cancel();
			return;
		}

		// The step switches before drawing; the next step's first frame comes from the update call
		// in nextNode.
		if (nodeTime >= currentNode.duration) {
			this.mCurrentState ^= currentNode.animator.mCurrentState;
			nextNode();
			return;
		}

		// 动画计算
		applyLayerAnimator(nodeTime, currentNode.animator);
		if (currentNode.hasChildren()) {
			for (LayerNode node : currentNode.children) {
				// Child bits are added back each tick before the child is drawn.
				this.mCurrentState |= node.animator.mCurrentState;
				applyLayerAnimator(nodeTime, node.animator);
			}
		}
		mMap.updateMap();
	}

	@Override
	public void cancel() {
		mCurrentState = ANIM_NONE;
		mAnimating.set(false);

		/** 清除线性动画定时器 **/
		if (null != mTask) {
			mTask.cancel();
			FMAnimatorTimer.getTimer().purge();
			mTask = null;
		}

		if (getOnFMAnimatorListener() != null) {
			getOnFMAnimatorListener().endAnimator(this);
		}
	}
	
	private void applyLayerAnimator(long elapseTime, final LayerAnimator animator) {
		if (elapseTime >= animator.mDuration) {
			// Clears the animator's bits except those shared with the current step; a SCALE child
			// in a MOVE step turns state 0x3 into 0x1, while a shared SCALE bit gives an all-ones
			// mask and nothing changes.
			this.mCurrentState &= ~animator.mCurrentState | currentNode.animator.mCurrentState;
			return;
		}
		
		// The zoom range's X, Y and span pairs are interpolated as three values and passed
		// together with every layer.
		if ((mCurrentState & ANIM_SCALE) != 0 && animator.zoomRange != null) {
			double spanX = animator.mInterpolator.getXInterpolateValue(
					elapseTime, animator.zoomRange.startX,
					animator.zoomRange.endX - animator.zoomRange.startX,
					animator.mDuration);

			double spanY = animator.mInterpolator.getYInterpolateValue(
					elapseTime, animator.zoomRange.startY,
					animator.zoomRange.endY - animator.zoomRange.startY,
					animator.mDuration);

			double spanZ = animator.mInterpolator.getZInterpolateValue(
					elapseTime, animator.zoomRange.spanX, animator.zoomRange.spanY
							- animator.zoomRange.spanX,
					animator.mDuration);

			mMap.getFMLayerProxy().zoom(layers, spanX, spanY, spanZ);

		}
		
	}

	/**
	 * 清空动画集合。
	 */
	@Override
	public void clear() {
		// Empties the layers, the duplicate map, each node's children and the steps.
		layers.clear();
		nodeMap.clear();
		for (LayerNode node : nodes) {
			if (node.hasChildren()) {
				node.children.clear();
			}
		}
		nodes.clear();
	}
	

	public OnFMAnimatorListener getOnFMAnimatorListener() {
		return this.listener;
	}

	/**
	 * 设置动画器监听对象
	 *
	 * @param listener
	 */
	public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
		this.listener = listener;
	}

	/**
	 * Holds the animator and a duration taken at build time, raised by addChild to the longest
	 * child.
	 */
	class LayerNode {
		LayerNode(LayerAnimator anim) {
			this.animator = anim;
			this.duration = anim.mDuration;
		}

		void addChild(LayerNode node) {
			if (children == null) {
				children = new ArrayList<FMLayerAnimatorSet.LayerNode>();
			}
			children.add(node);
			if (duration < node.animator.mDuration) {
				this.duration = node.animator.mDuration;
			}
		}

		ArrayList<LayerNode> children;
		LayerAnimator animator;
		long duration;

		public boolean hasChildren() {
			return this.children != null && !this.children.isEmpty();
		}
	}
}
