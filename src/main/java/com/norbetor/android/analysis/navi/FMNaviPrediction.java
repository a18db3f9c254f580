/*
 * Turns a navigation line into walking directions. The line's first segment is split into
 * point-to-point pieces, and consecutive pieces whose directions differ by at most combineAngle
 * are merged; the merged list drives both predictions. startPrediction waits on a worker thread
 * for the line to get a native handle, then the handler builds and merges on its own thread and
 * fires completed and start. staticPrediction describes every merged turn from the line's start,
 * while jitPrediction maps each position fix to its nearest merged piece and reports the turn and
 * distance ahead; stopPrediction clears the merged list.
 */
package com.norbetor.android.analysis.navi;

import android.os.Handler;
import android.os.Message;

import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.marker.FMLineMarker;
import com.norbetor.android.map.marker.FMSegment;
import com.norbetor.android.utils.FMLog;
import com.norbetor.android.utils.FMMath;

import java.util.ArrayList;

/**
 * 导航线路预测<br>
 * 传入线路，得出预测结果
 */
public class FMNaviPrediction {
	/**
	 * Volatile so the waiting thread in startPrediction sees a line set later, or the null left by
	 * release.
	 */
	private volatile FMLineMarker naviLine;
	/**
	 * Set by startPrediction and cleared by stopPrediction; jitPrediction does nothing while it is
	 * false.
	 */
	private boolean predicting = false;
	private OnFMPredictionListener predictionListener = null;
	private OnFMPrepareNaviResourcesListener resourcesListener = null;
	/**
	 * Most degrees allowed between two consecutive pieces for them to be merged into one combined
	 * segment.
	 */
	private static float combineAngle = 15f;
	private static float angleDelta = 5f;
	/**
	 * Raw point-to-point pieces of the line, filled by buildSegments and emptied again once
	 * combineSegments has merged more than one.
	 */
	ArrayList<LineSegment> segments = new ArrayList<LineSegment>();
	/**
	 * Merged pieces read by both predictions; rebuilt by the handler and cleared by
	 * stopPrediction.
	 */
	ArrayList<CombinedSegment> combinedSegments = new ArrayList<CombinedSegment>();
	/**
	 * Index into combinedSegments found for the latest position fix.
	 */
	int segmentIndex = 0;
	int lastSegmentIndex = 0;

	private class LineSegment {
		FMMapCoord start, end;

		/**
		 * Vector from start to end; it is not normalised here.
		 */
		public FMMapCoord direction() {
			return FMMapCoord.subtract(end, start);
		}

		/**
		 * Straight distance between the two points.
		 */
		public float length() {
			return (float) FMMapCoord.length(start, end);
		}
	}

	private class CombinedSegment {
		FMMapCoord start, end;
		/**
		 * Sum of the merged pieces' lengths, so for a slight curve it can exceed the straight
		 * start-to-end distance.
		 */
		float length;
	}

	/**
	 * Reused by every staticPrediction call, so a listener holding it sees it cleared and refilled
	 * on the next call.
	 */
	private ArrayList<String> directions = new ArrayList<String>();
	/**
	 * Degrees of turn up to which a step is worded as ahead; up to 90 more it is worded as
	 * sideways, and beyond that as behind.
	 */
	private static float straightAngle = 45;

	/**
	 * Created with no Looper argument, so it runs on the thread that built this object; building
	 * and merging happen there, then completed fires before start.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (naviLine == null) {
				return;
			}
			// Pieces must exist before they can be merged, so this order is required.
			buildSegments();
			combineSegments();

			if (resourcesListener != null) {
				resourcesListener.completed();
			}

			if (predictionListener != null) {
				predictionListener.start();
			}
		};
	};

	/**
	 * 传入要预测的导航线
	 * 
	 * @param line 导航线
	 */
	public void setNaviPredictionResources(FMLineMarker line) {
		naviLine = line;
	}

	/**
	 * 
	 * @param listener 预测监听器
	 */
	public void setOnFMPredictionListener(OnFMPredictionListener listener) {
		predictionListener = listener;
	}

	/**
	 * 
	 * @return 返回监听器
	 */
	public OnFMPredictionListener getOnFMPredictionListener() {
		return predictionListener;
	}

	/**
	 * 设置OnFMPrepareNaviResourcesListner监听器
	 * 
	 * @param listener 导航预测监听器
	 */
	public void setOnFMPrepareNaviResourcesListener(OnFMPrepareNaviResourcesListener listener) {
		resourcesListener = listener;
	}

	/**
	 * 获取OnFMPrepareNaviResourcesListner监听器
	 * 
	 * @return 返回导航预测监听器
	 */
	public OnFMPrepareNaviResourcesListener getOnFMPrepareNaviResourcesListener() {
		return resourcesListener;
	}

	/**
	 * 启动预测<br>
	 * 线路资源准备完成后回调OnFMPrepareNaviResourcesListener。<br>
	 * 异步处理，须在线路资源加载完成后进行, 数据量大则时间较长
	 */
	public void startPrediction() {
		if (naviLine == null) {
			FMLog.le("FMNaviPrediction", "error: no navi resources!");
			return;
		}

		// Set before the worker starts, so jitPrediction may run against old or empty merged data
		// until the handler has rebuilt it.
		predicting = true;

		// Waits until the line's native handle is non-zero, then posts to the handler. Gives up if
		// the line is released meanwhile.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				// Re-reads the field on each pass, and the loop spins without sleeping until the
				// handle is non-zero or the field becomes null.
				FMLineMarker line = naviLine;
				while (line != null && line.getHandle() == 0) {
					line = naviLine;
				}
				if (line == null) {
					return;
				}
				// Only signals; the building work is done by the handler on its own thread.
				handler.sendEmptyMessage(0);
			}
		});

		thread.start();
	}

	/**
	 * 停止预测<br>
	 */
	public void stopPrediction() {
		// The listener's stop fires before the merged list is cleared, and from now on
		// jitPrediction returns at once.
		predicting = false;
		if (predictionListener != null) {
			predictionListener.stop();
		}

		combinedSegments.clear();
	}

	/**
	 * @return 返回预测是否在进行
	 */
	public boolean isPrediction() {
		return predicting;
	}

	/**
	 * 调用者实现的回调
	 * 
	 */
	public interface OnFMPrepareNaviResourcesListener {

		/**
		 * 预测准备完成
		 */
		public void completed();
	}

	/**
	 * 导航线路预测<br>
	 * 传入线路，得出预测结果
	 * 调用者实现的回调
	 * 
	 */
	public interface OnFMPredictionListener {
		/**
		 * 导航预测开始
		 */
		public void start();

		/**
		 * 动态预测
		 * 
		 * @param id 楼层Id
		 * @param angle 下一个拐点与本拐点的角度(-180~180）
		 * @param distanceToNextNodePole 距离下一拐点距离（米）
		 * @param toNextCornerLength 总长度（米）
		 */
		public void prediction(int id, int angle, int distanceToNextNodePole, int toNextCornerLength);

		/**
		 * 返回静态预测结果，假定人处于线路起点位置
		 * 
		 * @param directions 预测结果列表
		 */
		public void staticPredictionResults(ArrayList<String> directions);

		/**
		 * 停止预测
		 * 
		 */
		public void stop();
	}

	/**
	 * 释放资源
	 */
	public void release() {
		// Only the line and the prediction listener are dropped; predicting, the resources
		// listener and the merged list stay as they are.
		if (naviLine != null) {
			naviLine = null;
		}

		predictionListener = null;
	}

	/**
	 * 即时预测<br>
	 * 通过每次定位结果，返回当前的位置的预测<br>
	 * 通过回调prediction返回结果<br>
	 * 
	 * @param groupId 楼层Id
	 * @param position 定位结果点
	 */
	public void jitPrediction(int groupId, FMMapCoord position) {
		if (!predicting) {
			return;
		}

		// locateSegment fills this with the nearest point on the chosen segment, setting only x
		// and y.
		FMMapCoord nearest = new FMMapCoord();
		segmentIndex = locateSegment(position, nearest);
		// -1 means no combined segment was found, for example before the handler has built them.
		if (segmentIndex == -1) {
			return;
		}

		FMLog.e("FMNaviPrediction", "segment: " + segmentIndex);

		CombinedSegment segment = combinedSegments.get(segmentIndex);
		float sLen = segment.length;
		FMLog.e("FMNaviPrediction", "segment len: " + sLen);

		// Straight distance from the segment start to the nearest point.
		float join_start_len = (float) FMMapCoord.length(segment.start, nearest);
		FMLog.e("FMNaviPrediction", "join_start_len len: " + join_start_len);

		// Remaining length: for a 20 m segment whose nearest point lies 12.5 m from its start this
		// is 7.5, and the listener gets 7 and 20 after the int casts.
		float leftLen = sLen - join_start_len;

		if (predictionListener != null) {
			int angle = 0;

			int size = combinedSegments.size();
			CombinedSegment seg = combinedSegments.get(segmentIndex);
			// The last segment has no next one, so its turn angle is 0.
			if (segmentIndex == size - 1) {
				angle = 0;
			} else {
				FMMapCoord thisLineDir = FMMapCoord.subtract(seg.end, seg.start);
				seg = combinedSegments.get(segmentIndex + 1);
				FMMapCoord nextLineDir = FMMapCoord.subtract(seg.end, seg.start);

				// Turn angle in degrees, from the arc cosine of the dot product of the two
				// directions.
				float cos = (float) FMMath.radToDegree(Math.acos(FMMapCoord.dot(thisLineDir, nextLineDir)));
				if (cos < 0) {
					cos += 180;
				}

				angle = (int) cos;
				// A negative cross product gives a negative angle, so the sign tells which side
				// the turn is on.
				if (FMMapCoord.cross(thisLineDir, nextLineDir) < 0)
					angle = -angle;
			}

			predictionListener.prediction(groupId, angle, (int) leftLen, (int) sLen);
		}

		lastSegmentIndex = segmentIndex;
	}

	/**
	 * 静态预测<br>
	 * 预测人处于线路起点的行走路径。<br>
	 * 回调文本说明<br>
	 * 
	 * @param groupId 楼层Id
	 */
	public void staticPrediction(int groupId) {
		// Needs combinedSegments already built by the handler; the list of phrases is rebuilt from
		// empty on each call.
		directions.clear();
		float cos = 0;
		double cross = 0;
		int len = 0;
		String str = "";

		int size = combinedSegments.size();

		// Adds one phrase for each merged piece except the last, worded by how far and to which
		// side the next piece turns.
		for (int i = 0; i < size - 1; ++i) {
			CombinedSegment seg = combinedSegments.get(i);
			CombinedSegment nextSeg = combinedSegments.get(i + 1);

			FMMapCoord p = FMMapCoord.subtract(seg.end, seg.start);
			FMMapCoord p2 = FMMapCoord.subtract(nextSeg.end, nextSeg.start);

			// Rounded up to whole metres, so 12.2 m is reported as 13.
			len = (int) Math.ceil(seg.length);

			cos = (float) FMMath.radToDegree(Math.acos(FMMapCoord.dot(p, p2)));
			FMLog.i("TAG", "angle: " + cos + "度");

			if (cos < 0) {
				cos += 180;
			}

			cross = FMMapCoord.cross(p, p2);

			FMLog.w("FMNaviPrediction", "n-->" + cross);

			// A negative cross product picks the right-hand phrases, otherwise the left-hand ones;
			// for example a 90 degree turn with a negative cross falls in the middle band and
			// gives the plain right-side phrase.
			if (cross < 0) {
				if (cos <= straightAngle) {
					str = String.format("%s%d%s", "右前方直行", len, "米；");
					directions.add(str);
				} else if ((cos > straightAngle && cos <= (90 + straightAngle))) {
					str = String.format("%s%d%s", "右方直行", len, "米；");
					directions.add(str);
				} else if (cos > (90 + straightAngle)) {
					str = String.format("%s%d%s", "右后方直行", len, "米；");
					directions.add(str);
				}
			} else {
				if (cos <= straightAngle) {
					str = String.format("%s%d%s", "左前方直行", len, "米；");
					directions.add(str);
				} else if ((cos > straightAngle && cos <= (90 + straightAngle))) {
					str = String.format("%s%d%s", "左方直行", len, "米；");
					directions.add(str);
				} else if (cos > (90 + straightAngle)) {
					str = String.format("%s%d%s", "左后方直行", len, "米；");
					directions.add(str);
				}
			}
		}

		// The last piece always closes the list with the arrival phrase.
		CombinedSegment seg = combinedSegments.get(size - 1);
		len = (int) Math.ceil(seg.length);

		str = String.format("%s%d%s", "前方直行", len, "米，到达目的地。");
		directions.add(str);

		if (predictionListener != null) {
			predictionListener.staticPredictionResults(directions);
		}
	}

	// 组合线段
	private ArrayList<CombinedSegment> combineSegments() {
		// Starts the merged list from empty; each piece is then compared with the one after it.
		combinedSegments.clear();

		LineSegment seg = null;
		LineSegment nextSeg = null;
		CombinedSegment combinedSeg = new CombinedSegment();

		float angle = 0;

		int size = segments.size();

		// A single piece becomes the only combined segment, unchanged.
		if (size <= 1) {
			seg = segments.get(0);
			combinedSeg.start = seg.start;
			combinedSeg.end = seg.end;
			combinedSeg.length += seg.length();
			combinedSegments.add(combinedSeg);
			return combinedSegments;
		}

		seg = segments.get(0);
		combinedSeg.start = seg.start;
		combinedSeg.end = seg.end;
		combinedSeg.length += seg.length();

		// 组合线段，合并方向相同的线段
		for (int i = 0; i < size - 1; ++i) {
			seg = segments.get(i);
			nextSeg = segments.get(i + 1);

			// Angle between this piece and the next, not between the running combined segment and
			// the next, so a curve made of 10 degree steps keeps merging.
			angle = (float) FMMath.radToDegree(Math.acos(FMMapCoord.dot(seg.direction(), nextSeg.direction())));

			if (angle < 0) {
				angle += 180;
			}

			// Past combineAngle the open combined segment is closed and a new one starts from the
			// next piece. Example: headings of 0, 10 and 90 degrees give steps of 10 and 80, so
			// the first two merge and the third starts a second segment.
			if (angle > combineAngle) {
				combinedSegments.add(combinedSeg);

				combinedSeg = new CombinedSegment();
				combinedSeg.start = nextSeg.start;
				combinedSeg.end = nextSeg.end;
				combinedSeg.length += nextSeg.length();
			} else { // 合并线段，直线距离增加
				combinedSeg.end = nextSeg.end;
				combinedSeg.length += nextSeg.length();
			}

			// At the last pair the open combined segment is added, so the final run is not lost.
			if (i == size - 2) {
				combinedSegments.add(combinedSeg);
			}
		}

		FMLog.e("FMNaviPrediction", "combined size: " + combinedSegments.size());

		segments.clear();

		return combinedSegments;
	}

	private ArrayList<LineSegment> buildSegments() {
		segments.clear();
		// Only the first segment of the line is used.
		FMSegment seg = naviLine.getSegments().get(0);
		ArrayList<FMMapCoord> plist = seg.getPoints();

		int size = plist.size();

		// Each consecutive point pair becomes one piece, so n points give at most n-1 pieces.
		for (int i = 0; i < size - 1; ++i) {
			FMMapCoord p0 = plist.get(i);
			FMMapCoord p1 = plist.get(i + 1);

			LineSegment s = new LineSegment();
			s.start = p0;
			s.end = p1;
			// A repeated point gives a piece without direction, which would merge across the turn
			// there. Only a first piece is kept so that the line has one.
			if (isNearZero(s.length()) && !segments.isEmpty()) {
				continue;
			}

			segments.add(s);
		}

		return segments;
	}

	/**
	 * 0.01 is the tolerance for every length treated as zero in this class.
	 */
	private boolean isNearZero(double d) {
		return Math.abs(d) < 0.01;
	}

	/**
	 * Returns the distance from pt to the segment and writes the closest point's x and y into
	 * nearestPt. That point is the start, the end, or the foot of the perpendicular, depending on
	 * where the projection of pt falls.
	 */
	private double distanceToSegment(FMMapCoord pt, CombinedSegment line, FMMapCoord nearestPt) {
		double len = 0;
		double seg_len = 0;
		double projection_len = 0;
		double end_pt_len = 0;
		double join_end_len = 0;

		double nx = 0;
		double ny = 0;

		FMMapCoord startPt = line.start;
		FMMapCoord endPt = line.end;

		seg_len = FMMapCoord.length(startPt, endPt);

		join_end_len = FMMapCoord.length(pt, startPt);
		end_pt_len = FMMapCoord.length(pt, endPt);

		// 线段长度为0
		if (isNearZero(seg_len)) {
			// In either branch the closest point is the start, and the distance is the distance to
			// it.
			if (isNearZero(join_end_len)) {
				len = 0;
				nearestPt.x = startPt.x;
				nearestPt.y = startPt.y;
			} else {
				len = join_end_len;
				nearestPt.x = startPt.x;
				nearestPt.y = startPt.y;
			}
			return len;
		}

		FMMapCoord p1 = FMMapCoord.subtract(pt, startPt);
		FMMapCoord p2 = FMMapCoord.subtract(endPt, startPt);

		// Length of p1 along p2; the branches below test it for near 0, beyond the end, before the
		// start and near the end, in that order.
		projection_len = FMMapCoord.projection(p1, p2);

		if (isNearZero(projection_len)) {// 投影在起点上
			len = join_end_len;
			nearestPt.x = startPt.x;
			nearestPt.y = startPt.y;
		} else if (projection_len > seg_len) {// 投影在终点右边
			len = end_pt_len;
			nearestPt.x = endPt.x;
			nearestPt.y = endPt.y;
		} else if (projection_len < 0) {// 投影在起点左边
			len = join_end_len;
			nearestPt.x = startPt.x;
			nearestPt.y = startPt.y;
		} else if (Math.abs(projection_len - seg_len) < 0.01) {// 投影在终点上
			len = end_pt_len;
			nearestPt.x = endPt.x;
			nearestPt.y = endPt.y;
		} else {// 投影在线段上
			// projection normalised p2 in place: the unit direction times the projection length
			// gives the foot of the perpendicular. For start (0,0), end (10,0) and pt (4,3), the
			// projection is 4, nearest is (4,0) and the distance is 3.
			nx = p2.x;
			ny = p2.y;
			nx = startPt.x + projection_len * nx;
			ny = startPt.y + projection_len * ny;

			nearestPt.x = nx;
			nearestPt.y = ny;

			len = FMMapCoord.length(pt, nearestPt);
		}

		return len;
	}

	/**
	 * Scans every combined segment and keeps the one at the smallest distance, so a tie keeps the
	 * earlier index. Returns -1 when the list is empty.
	 */
	private int locateSegment(FMMapCoord pt, FMMapCoord nearestPt) {
		double len = 0;
		int index = -1;
		final double MAX_LEN = Double.MAX_VALUE;
		double min_len = MAX_LEN;

		// Scratch point reused for each candidate; only the winner's point is copied to nearestPt.
		FMMapCoord projectPt = new FMMapCoord();

		int size = combinedSegments.size();
		for (int i = 0; i < size; ++i) {
			CombinedSegment line = combinedSegments.get(i);
			len = distanceToSegment(pt, line, projectPt);

			FMLog.w("FMNaviPrediction", "whichCombinedLine_len:-->" + len);

			if (len >= 0) {
				if (len < min_len) {
					min_len = len;
					index = i;
					// 保留最近线段上的投影点
					nearestPt.x = projectPt.x;
					nearestPt.y = projectPt.y;
				}
			}
		}

		FMLog.w("FMNaviPrediction", "index------>" + index);

		return index;
	}
}
