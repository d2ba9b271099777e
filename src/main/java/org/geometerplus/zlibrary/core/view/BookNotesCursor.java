package org.geometerplus.zlibrary.core.view;

import org.geometerplus.zlibrary.core.library.ZLibrary;
import org.geometerplus.zlibrary.core.util.ZLColor;

public class BookNotesCursor {
	
	/**
	 * 绘制书摘标识：一个圆角矩形背景和三个圆点
	 * @param context
	 * @param x
	 * @param y
	 * @param bg
	 */
	public static void draw(final ZLPaintContext context, final int x, final int y , ZLColor bg) {
		context.setFillColor(new ZLColor(255, 255, 255));
		int dpi= ZLibrary.Instance().getDisplayDPI();
		
		/**绘制背景矩形
		 */
		int densityDPI = dpi/20;
		context.setFillRectRondPaint(bg);
		// The background is dpi/7 wide and dpi/20 tall, centred on y. At 320 dpi it is 45 by 16
		// px, starting 8 px above y.
		context.drawRoundRect(x,y-dpi/40,dpi/7, dpi*2/40, densityDPI/2, densityDPI/2);
		
		/**
		 * 三个点大小相同
		 */
		context.fillCircle((int)(x+densityDPI*0.7),y, densityDPI/4);
		context.fillCircle((int)(x+densityDPI*1.4),y, densityDPI/4);
		context.fillCircle((int)(x+densityDPI*2.1), y, densityDPI/4);
	}
	
	/**
	 * 
	 * @param x1	批注标识X坐标
	 * @param y1	批注标识y坐标
	 * @param x2	点击点x坐标
	 * @param y2	点击点y坐标
	 * @return 点击点是否在批注标识区域内
	 */
	public static boolean isRectInside(int x1,int y1,int x2,int y2){
		int dpi = ZLibrary.Instance().getDisplayDPI();
		int marginDPI = dpi*2/20;
		
		// The hit area reaches dpi/2 + dpi/7 right of x1 and dpi/10 above y1, which is larger than
		// the drawn mark.
		int Xend = x1+dpi*1/2 + dpi/7;
		int Yend = y1+marginDPI+dpi/40;
		if( x2>=x1 && x2<=Xend && y2>=y1-marginDPI && y2<=Yend)
			return true;
		return false;

				
	}
}
