/*
 * Holds a fixed list of six drawable resource ids.
 */
package utils;

import com.ixletia.R;

public class RecommendBottomImages {

	private static int[] drawableIds = {
		R.drawable.recommend_bottom_def1,
		R.drawable.recommend_bottom_def2,
		R.drawable.recommend_bottom_def3,
		R.drawable.recommend_bottom_def4,
		R.drawable.recommend_bottom_def5,
		R.drawable.recommend_bottom_def6
	};
	
	
	public static int[] getRecommendImageIds(){
		// The shared array itself is returned, so writing into it changes it for every later
		// caller.
		return drawableIds;
	}
	
	
}
