/*
 * Plays a sequence of FMGroupAnimator steps on one shared list of FMGroup targets. Builder,
 * reached through play, togethers or nexts, appends sequential nodes and attaches child nodes that
 * run alongside a node; nodeMap rejects an animator added twice. start sums the node durations and
 * schedules update on the shared timer; each tick draws the current node and its children at the
 * node's elapsed time, moves to the next node once its duration has passed, and stops at the sum.
 * Members supply effect bits, values, interpolator and duration but are never started themselves.
 */
package com.norbetor.android.map.animator;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.layer.FMGroup;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

/**
 * 基于{@link FMGroupAnimator}类，对FMGroup对象产生的组合动画。需要根据各个动画的添加顺序来设置不同的执行顺序。
 * <p>需要使用Builder对象进行设置。当需要对批量的FMGroup对象产生动画，可以使用FMGroupAnimatorSet。
 * <p> 不要重复添加同一个FMGroupAnimator对象。
 */
public final class FMGroupAnimatorSet extends FMAnimator {
	private ArrayList<FMGroup> groups;
	/**
	 * Keyed by animator so that any animator already used as a step or child is detected.
	 */
	private Map<FMGroupAnimator, GroupNode> nodeMap = new HashMap<FMGroupAnimator, FMGroupAnimatorSet.GroupNode>();
	/**
	 * Top-level steps in play order; together children hang off these nodes and are not listed
	 * here.
	 */
	private ArrayList<GroupNode> nodes = new ArrayList<FMGroupAnimatorSet.GroupNode>();
	
	private GroupNode currentNode;
	private int nodeCount;
	private long totalDuration;
	private long nodeStartTime;
	private int nodeIndex;
	
	private OnFMAnimatorListener listener = null;
	
	public FMGroupAnimatorSet(FMMap map) {
		super(map);
		
		groups = new ArrayList<FMGroup>();
		mInterpolator = new BounceInterpolator(FMInterpolator.STAGE_OUT);
		mDuration = 1000;
	}
	
	/**
	 * One step: the first animator is the node and the rest are its children, so the step lasts as
	 * long as the longest of them.
	 */
	public void togethers(ArrayList<FMGroupAnimator> animArr) {
		if (animArr == null || animArr.isEmpty()) {
			return;
		}
		if (isAnimating()) {
			return;
		}
		// Only the steps are replaced; the targets set by setTargets stay.
		nodeMap.clear();
		nodes.clear();
		
		Builder builder = play(animArr.get(0));
		int count = animArr.size();
		for (int i = 1; i < count; i++) {
			builder.together(animArr.get(i));
		}
	}
	
	/**
	 * Each animator becomes its own step; three of 500 ms each give a total of 1500 ms.
	 */
	public void nexts(ArrayList<FMGroupAnimator> animArr) {
		if (animArr == null || animArr.isEmpty() || isAnimating()) {
			return;
		}
		nodeMap.clear();
		nodes.clear();
		
		Builder builder = play(animArr.get(0));
		int count = animArr.size();
		for (int i = 1; i < count; i++) {
			builder.next(animArr.get(i));
		}
	}
	
	/**
	 * 待执行的FMGroupAnimator对象，作为类似二叉树的根节点放入当前动画中。之后调用together或next方法对root进行组织。
	 * <p>together是共时节点，和root在同一时间点启动执行。而next则在前一个节点执行完后，开始执行该节点对象。
	 * @param anim 新增的动画执行对象FMGroupAnimator。
	 * @return Builder对象
	 */
	public Builder play(FMGroupAnimator anim) {
		return new Builder(anim);
	}
	
	// setter
	/**
	 * 设置共同的动画作用对象ArrayList，会先清空动画集合。
	 * @param newGroups 同样效果的FMGroup对象列表。
	 * @return FMGroupAnimatorSet对象
	 */
	public FMGroupAnimatorSet setTargets(ArrayList<FMGroup> newGroups) {
		// clear also drops every step, so targets must be set before play, togethers or nexts, not
		// after.
		if (isAnimating()) {
			return this;
		}
		clear();
		groups.addAll(newGroups);
		return this;
	}
	
	@Override
	protected void ready() {
	}
	
	@Override
	public void start() {
		if (isAnimating() || nodes.isEmpty()) {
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
		
		// Only top-level nodes are summed; each node's duration already covers its children
		// through addChild.
		totalDuration = 0;
		for (GroupNode node : nodes) {
			totalDuration += node.duration;
		}
		
		mAnimating.set(true);
		nodeIndex = 0;
		currentNode = nodes.get(nodeIndex);
		// The first step's effects, as nextNode does for the later steps.
		this.mCurrentState |= currentNode.animator.mCurrentState;
		// A nonzero offset set on the set itself takes precedence over the first step's offset.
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
		
		// The whole set is cut off at the sum of the step durations, after the running step is
		// drawn at its end.
		boolean timeUp = elapsedTime >= totalDuration;
		if (timeUp) {
			// Example: steps of 500 and 300 ms and a tick at 820 ms gives timeUp, so the current
			// node is drawn at its full duration before cancel.
			nodeTime = currentNode.duration;
		}
		
		// 动画计算
		applyAnimator(nodeTime, currentNode.animator);
		if (currentNode.hasChildren()) {
			for (GroupNode node : currentNode.children) {
				// The children's bits are added each tick so their effects pass the mask in
				// applyAnimator.
				this.mCurrentState |= node.animator.mCurrentState;
				applyAnimator(nodeTime, node.animator);
			}
		}
		mMap.updateMap();
		
		if (timeUp) {
			cancel();
		} else if (nodeTime >= currentNode.duration) {
			// XOR drops the finished step's bits, which are set at this point; nextNode adds the
			// next step's bits.
			this.mCurrentState ^= currentNode.animator.mCurrentState;
			nextNode();
		}
	}

	@Override
	public void cancel() {
		mCurrentState = ANIM_NONE;
		mAnimating.set(false);
		
		/**清除线性动画定时器**/
		if(null != mTask){
			mTask.cancel();
			FMAnimatorTimer.getTimer().purge();
			mTask = null;
		}
		
		
		if (getOnFMAnimatorListener() != null) {
			getOnFMAnimatorListener().endAnimator(this);
		}
	}

	/**
	 * This uses the set's combined state bits and targets, together with the member's own
	 * interpolator and duration. Past the member's duration, its end values are drawn again. An
	 * effect is drawn only for a member that set it.
	 */
	private void applyAnimator(long elapseTime, final FMGroupAnimator animator) {
		// A 300 ms child inside a 500 ms node, at node time 400, is drawn at 300.
		elapseTime = Math.min(elapseTime, animator.mDuration);
		
		// The mask holds bits from every active member, so the null check skips members that never
		// set up a move.
		if ((mCurrentState & ANIM_MOVE) != 0 && animator.mMd != null) {
			/** 计算移动插值 **/
			animator.mMd.nextX = animator.mInterpolator.getXInterpolateValue(elapseTime,
					animator.mMd.startX, animator.mMd.endX
							- animator.mMd.startX, animator.mDuration);
			animator.mMd.nextY = animator.mInterpolator.getYInterpolateValue(elapseTime,
					animator.mMd.startY, animator.mMd.endY
							- animator.mMd.startY, animator.mDuration);

			animator.mMd.deltaY = animator.mInterpolator.getZInterpolateValue(elapseTime,
					animator.mMd.spanX, animator.mMd.spanY
							- animator.mMd.spanX, animator.mDuration);
			
			
			mMap.batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					// The set's own targets are used, not the member animator's targets.
					for (FMGroup group : groups) {
						JniEase.move(group.getHandle(), (float)animator.mMd.nextX, (float)animator.mMd.nextY, (float)animator.mMd.deltaY);
					}
					mMap.updateMap();
				}
			});

			animator.mMd.currentX = animator.mMd.nextX;
			animator.mMd.currentY = animator.mMd.nextY;
			animator.mMd.deltaX = animator.mMd.deltaY;
		}
		
		if ((mCurrentState & ANIM_ALPHA) != 0 && animator.mAld != null) {
			animator.mAld.currentValue = animator.mInterpolator.getXInterpolateValue(elapseTime,
					animator.mAld.startValue, animator.mAld.endValue - animator.mAld.startValue, animator.mDuration);
			
			mMap.batchExecuteInGLThread(new Runnable() {
				@Override
				public void run() {
					for (FMGroup group : groups) {
						JniEase.alpha(group.getHandle(), (float)animator.mAld.currentValue);
					}
					mMap.updateMap();
				}
			});
		}
	}
	
	
	private void nextNode() {
		// Past the last step the set cancels; otherwise the next step restarts the node clock and
		// update draws its first frame in the same tick.
		nodeIndex++;
		if (nodeIndex > nodeCount - 1) {
			cancel();
			return;
		}

		currentNode = nodes.get(nodeIndex);
		this.mCurrentState |= currentNode.animator.mCurrentState;
		nodeStartTime = System.currentTimeMillis();
		update();
	}

	/**
	 * 清空动画集合。
	 */
	@Override
	public void clear() {
		// Children lists are emptied as well as the top-level nodes.
		groups.clear();
		nodeMap.clear();
		for (GroupNode node : nodes) {
			if (node.hasChildren()) {
				node.children.clear();
			}
		}
		nodes.clear();
	}
	
	/**
	 * 设置一个动画状态监听对象{@link OnFMAnimatorListener}。
	 * 监听动画启动和动画执行完毕的状态。
	 * @param listener 动画监听事件。
	 */
	public void setOnFMAnimatorListener(OnFMAnimatorListener listener) {
		this.listener = listener;
	}
	
	/**
	 * 获得动画监听结果对象。
	 * @return OnFMAnimatorListener对象
	 */
	public OnFMAnimatorListener getOnFMAnimatorListener() {
		return this.listener;
	}
	
	/**
	 * 取消已设置的动画监听。
	 */
	public void cancelListener() {
		this.listener = null;
	}
	
	public class Builder {
		GroupNode node;
		
		/**
		 * 实例化构造函数。
		 */
		Builder(FMGroupAnimator anim) {
			// Nothing is added while running; the Builder is left without a node.
			if (isAnimating()) {
				return;
			}
			
			// Throws IllegalArgumentException if this animator is already in any step or child.
			if (nodeMap.containsKey(anim)) {
				throw new IllegalArgumentException("can't set a animator object twice! ");
			}
			
			GroupNode node = new GroupNode(anim);
			nodes.add(node);
			nodeMap.put(anim, node);
			// 当前节点设为根节点。
			this.node = node;
		}
	
		/**
		 * 创建与当前动画执行对象共时节点。
		 * @param anim 新增的动画执行对象
		 * @return Builder对象
		 */
		public Builder together(FMGroupAnimator anim) {
			if (!isAnimating()) {
				if (nodeMap.containsKey(anim)) {
					throw new IllegalArgumentException("can't set a animator object twice! ");
				}
				
				GroupNode node = new GroupNode(anim);
				nodeMap.put(anim, node);
				// Attaches to the builder's most recent step and extends that step's duration to
				// the longest member.
				this.node.addChild(node);
			}
			return this;
		}
		
		/**
		 * 创建与当前动画执行对象的下一步节点。
		 * @param anim 新增的动画执行对象
		 * @return Builder对象
		 */
		public Builder next(FMGroupAnimator anim) {
			if (!isAnimating()) {
				if (nodeMap.containsKey(anim)) {
					throw new IllegalArgumentException("can't set a animator object twice! ");
				}

				GroupNode node = new GroupNode(anim);
				nodeMap.put(anim, node);
				nodes.add(node);
				// Later together calls attach to this new step.
				this.node = node;
			}
			return this;
		}
	}
	
	
	/**
	 * The duration is taken when the node is built, so a later setDurationTime on the animator
	 * does not change the step length, though applyAnimator still uses the animator's current
	 * duration.
	 */
	class GroupNode {
		GroupNode(FMGroupAnimator anim) {
			this.animator = anim;
			this.duration = anim.mDuration;
		}

		void addChild(GroupNode node) {
			if (children == null) {
				children = new ArrayList<FMGroupAnimatorSet.GroupNode>();
			}
			children.add(node);
			if (duration < node.animator.mDuration) {
				this.duration = node.animator.mDuration;
			}
		}
		
		ArrayList<GroupNode> children;
		FMGroupAnimator animator;
		long duration;
		
		public boolean hasChildren() {
			return this.children != null && !this.children.isEmpty();
		}
	}
	
}
