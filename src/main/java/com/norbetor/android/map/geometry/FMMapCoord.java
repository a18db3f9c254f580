package com.norbetor.android.map.geometry;

/**
 * FMMapCoord 表示地图坐标系下的一个点。
 */
public class FMMapCoord extends FMGeometry {
	/**
	 * SURFACE平面X坐标
	 */
	public double x = 0;
	/**
	 * SURFACE平面Y坐标
	 */
	public double y = 0;
	/**
	 * 三维Z坐标
	 */
	public double z = 0.0;

	/**
	 * FMMapCoord
	 */
	public FMMapCoord() {
	}

	/**
	 * FMMapCoord
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 * @param z
	 *            z坐标
	 */
	public FMMapCoord(double x, double y, double z) {
		super();
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/**
	 * FMMapCoord
	 * 
	 * @param x
	 *            x坐标
	 * @param y
	 *            y坐标
	 */
	public FMMapCoord(double x, double y) {
		super();
		this.x = x;
		this.y = y;
		// The two-argument form always leaves z at 0.
		this.z = 0.0f;
	}

	/**
	 * 加法运算。
	 * 
	 * @param coordinate
	 *            坐标
	 */
	public void add(FMMapCoord coordinate) {
		// Only x and y change; z keeps its value.
		this.x += coordinate.x;
		this.y += coordinate.y;
	}

	/**
	 * 加法运算，返回新的FMMapCoord。
	 * 
	 * @param coordinate0
	 *            left值
	 * @param coordinate1
	 *            rigth值
	 * @return FMMapCoord
	 */
	public static FMMapCoord add(FMMapCoord coordinate0, FMMapCoord coordinate1) {
		// The result's z is always 0, whatever the inputs' z. For example, (1,2,5) + (3,4,6) gives
		// (4,6,0).
		return new FMMapCoord(coordinate0.x + coordinate1.x, coordinate0.y
				+ coordinate1.y);
	}

	/**
	 * 减法运算。
	 * 
	 * @param coordinate
	 *            坐标
	 */
	public void subtract(FMMapCoord coordinate) {
		this.x -= coordinate.x;
		this.y -= coordinate.y;
	}

	/**
	 * 减法运算，返回新的FMMapCoord。
	 * 
	 * @param coordinate0
	 *            left值
	 * @param coordinate1
	 *            rigth值
	 * @return 坐标
	 */
	public static FMMapCoord subtract(FMMapCoord coordinate0,
			FMMapCoord coordinate1) {

		// As with add, z is dropped and the result's z is 0.
		return new FMMapCoord(coordinate0.x - coordinate1.x, coordinate0.y
				- coordinate1.y);
	}

	/**
	 * 计算两点间的距离。
	 * 
	 * @param coordinate0
	 *            左值
	 * @param coordinate1
	 *            右值
	 * @return 距离
	 */
	public static double length(FMMapCoord coordinate0, FMMapCoord coordinate1) {
		// Distance in the XY plane only; z is ignored. For example, (0,0) to (3,4) gives 5.
		return Math.sqrt((coordinate0.x - coordinate1.x)
				* (coordinate0.x - coordinate1.x)
				+ (coordinate0.y - coordinate1.y)
				* (coordinate0.y - coordinate1.y));

	}

	/**
	 * 计算两矢量夹角的余弦，两矢量会被单位化。
	 * 
	 * @param vector1
	 *            左值
	 * @param vector2
	 *            右值
	 * @return 夹角余弦
	 */
	public static double dot(FMMapCoord vector1, FMMapCoord vector2) {
		// Both arguments are normalised in place and stay unit length after the call. A
		// zero-length vector divides by 0 and yields NaN. For example, (3,4) and (5,0) become
		// (0.6,0.8) and (1,0), giving 0.6.
		double length1 = Math.sqrt(vector1.x * vector1.x + vector1.y * vector1.y);
		vector1.x /= length1;
		vector1.y /= length1;
		double length2 = Math.sqrt(vector2.x * vector2.x + vector2.y * vector2.y);
		vector2.x /= length2;
		vector2.y /= length2;
		return vector1.x * vector2.x + vector1.y * vector2.y;
	}

	/**
	 * 返回矢量叉积。
	 * 
	 * @param vector1
	 *            左值
	 * @param vector2
	 *            右值
	 * @return 叉积
	 */
	public static double cross(FMMapCoord vector1, FMMapCoord vector2) {
		// The z of the 2D cross product. Its sign gives the turn direction: (1,0) x (0,1) = 1 and
		// (0,1) x (1,0) = -1.
		return vector1.x * vector2.y - vector2.x * vector1.y;
	}

	/**
	 * 点P0 到 P1 把P0向量投影到P1向量上。
	 * 
	 * @param vector0
	 * @param vector1
	 * @return
	 */
	public static double projection(FMMapCoord vector0, FMMapCoord vector1) {
		// vector1 is normalised in place; vector0 is untouched. For example, (3,4) onto (2,0)
		// returns 3 and leaves vector1 as (1,0).
		double length1 = Math.sqrt(vector1.x * vector1.x + vector1.y * vector1.y);
		vector1.x /= length1;
		vector1.y /= length1;
		return vector0.x * vector1.x + vector0.y * vector1.y;
	}

	@Override
	public String toString() {
		// Format is x/y/z, for example "1.0/2.0/0.0".
		return this.x + "/" + this.y + "/" + this.z;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public boolean equals(Object coord) {
		FMMapCoord mapCoord = (FMMapCoord) coord;
		// Exact double comparison on all three axes; description takes no part.
		return this.x == mapCoord.x && this.y == mapCoord.y
				&& this.z == mapCoord.z;
	}

	@Override
	public FMMapCoord clone() {
		FMMapCoord newMapCoord = null;
		try {
			// FMGeometry implements Cloneable, so super.clone does not throw here; the catch
			// exists only for the checked exception.
			newMapCoord = (FMMapCoord) super.clone();
			newMapCoord.x = this.x;
			newMapCoord.y = this.y;
			newMapCoord.z = this.z;
			newMapCoord.description = this.description;
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return newMapCoord;
	}
}
