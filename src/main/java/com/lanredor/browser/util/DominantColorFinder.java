/*
 * Finds a representative colour by sampling pixels along short diagonal lines near the top-left,
 * top-right and bottom-right corners. The samples are grouped greedily by squared RGB distance,
 * and the result is the most common exact colour in the largest group. Alpha is ignored
 * throughout, and an image too short to sample yields 0.
 */
package com.lanredor.browser.util;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 颜色工具类
 */

public class DominantColorFinder {
	/*多少的颜色差距才能被认为是属于一个相同区间的参数*/
	private static final int colorThreshold = 7*7;

	/**
	 * A colour joins the first group whose key, the colour that opened it, is within squared
	 * distance 49; group members are never compared with each other. For example, grey 100 and
	 * grey 104 give 16*3 = 48 and join, while (104,104,105) gives 57 and starts its own group.
	 */
	private static void addToGroup(int color, Map<Integer, List<Integer>> groups) {
		for (Integer i : groups.keySet()) {
			if (colorDistance(color, i) < colorThreshold) {
				groups.get(i).add(color);
				return;
			}
		}
		List<Integer> newGroup = new ArrayList<>();
		newGroup.add(color);
		groups.put(color, newGroup);
	}

	/**
	 * 求出两个颜色之间距离的平方
	 */
	private static double colorDistance(int c1, int c2) {
		int red1 = Color.red(c1), red2 = Color.red(c2);
		int green1 = Color.green(c1), green2 = Color.green(c2);
		int blue1 = Color.blue(c1), blue2 = Color.blue(c2);
		int red = red1 - red2;
		int green = green1 - green2;
		int blue = blue1 - blue2;
		// The squared distance ranges from 0 to 3*255*255 = 195075; alpha is not compared.
		return red * red + green * green + blue * blue;
	}

	/**
	 * 对图片边角区域取样，把相近的颜色分组
	 * @return 最大分组内出现次数最多的颜色
	 */
	public static int dominantColor(Bitmap bitmap) {
		final int height = bitmap.getHeight();
		final int width = bitmap.getWidth();
		Map<Integer,List<Integer>> groups = new androidx.collection.ArrayMap<>();

		// Sampling covers the top fifth of the height. A height of 300 gives 60 with step 2. A
		// height under 10 gives at most 1, so the loop never runs and 0 is returned.
		int maxCrossLine = height / 5;

		int i = 1;
		int step = maxCrossLine / 30;
		if (step < 1) step = 1;

		while (i < maxCrossLine) {
			int curOffX = i >= width ? width - 1 : i;

			// 左右对角 如果在平方范围内
			if (curOffX > step * 10) {
				int leftTop = bitmap.getPixel(curOffX, i);
				addToGroup(leftTop, groups);

				int rightTop = bitmap.getPixel(width - curOffX, i);
				addToGroup(rightTop, groups);

				int rightBottom = bitmap.getPixel(width - curOffX, height - i);
				addToGroup(rightBottom, groups);
			}

			// This second line runs the opposite way across the same square, and is skipped at the
			// point where it crosses the first.
			int smtX = maxCrossLine - i;
			if (smtX != i) {
				if (smtX >= width) smtX = width - 1;
				int leftTop = bitmap.getPixel(smtX, i);
				addToGroup(leftTop, groups);

				int rightTop = bitmap.getPixel(width - smtX, i);
				addToGroup(rightTop, groups);

				int rightBottom = bitmap.getPixel(width - smtX, height - i);
				addToGroup(rightBottom, groups);
			}
			i = i + step; // 步长设置
		}
		List<Integer> highestFreqColorList = new ArrayList<>();
		int highestFreq = 0;

		for (Integer key : groups.keySet()) {
			List<Integer> list = groups.get(key);
			// The strict comparison keeps the first largest group in map order when sizes tie.
			if (list.size() > highestFreq) {
				highestFreqColorList = list;
				highestFreq = list.size();
			}
		}
		return mostFrequent(highestFreqColorList);
	}

	/**
	 * 求出列表中出现次数最多的颜色，列表为空时返回0
	 */
	private static int mostFrequent(List<Integer> colorList) {
		Counter<Integer> counter = new Counter<>();
		for (Integer c : colorList) {
			counter.increment(c);
		}
		Iterator<Integer> it = counter.keyIterator();
		int mostFrequent = 0;
		int highestFreq = 0;
		while (it.hasNext()) {
			int c = it.next();
			int freq = counter.count(c);
			// The strict comparison keeps the colour met first in map order when counts tie.
			if (freq > highestFreq) {
				mostFrequent = c;
				highestFreq = freq;
			}
		}
		return mostFrequent;
	}

	/**
	 * map based counter
	 */
	private static class Counter<K> extends androidx.collection.ArrayMap<K, Integer> {

		public void increment(K key) {
			if (this.get(key) == null) {
				// A missing key starts at 1; later calls add one to the stored count.
				this.put(key, 1);
			} else {
				this.put(key, this.get(key) + 1);
			}
		}

		public int count(K key) {
			if (this.get(key) == null) {
				return 0;
			} else {
				return this.get(key);
			}
		}

		public Iterator<K> keyIterator() {
			return this.keySet().iterator();
		}
	}

}
