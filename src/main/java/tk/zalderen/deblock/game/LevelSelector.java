/*
 * Finds level data by loading a class named L plus the difficulty's ordinal and reading its static
 * long[] field data.
 */
package tk.zalderen.deblock.game;

public class LevelSelector
{
	private static int[] levelsNum = new int[Difficulty.values().length];
	
	public static long getLevelData(Difficulty difficulty, int num) throws NoSuchFieldException, IllegalAccessException
	{
		long levelData = 0;
		
		try
		{
			@SuppressWarnings("rawtypes")
			Class c = Class.forName("tk.zalderen.deblock.game.levels.L" + difficulty.ordinal());
			long[] data = (long[])c.getField("data").get(null);
			
			// An out-of-range index or any reflection failure leaves the result 0.
			if(num < data.length)
				levelData = data[num];
		}
		catch (Exception e){}
		return levelData;
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static int getLevelsNumber(Difficulty difficulty)
	{
		// 0 marks an uncached count, so an empty data array is re-read each call; a failure
		// returns -1 without caching.
		if(levelsNum[difficulty.ordinal()] == 0)
		{
			try
			{
				Class c = Class.forName("tk.zalderen.deblock.game.levels.L" + difficulty.ordinal());
				long[] data = (long[])c.getField("data").get(null);
				
				levelsNum[difficulty.ordinal()] = data.length;
			}
			catch (Exception e)
			{
				return -1;
			}
		}
		
		return levelsNum[difficulty.ordinal()];
	}
}
