/*
 * Holds four lookup tables in which every element equals its own index. rankSteps covers 0 to 6,
 * scoreSteps 0 to 9, and bonusSteps and timeSteps 0 to 4. Index 0 stays at the default 0, and the
 * static blocks set the rest when the class loads.
 */
package bag;

public class StepTables {
	public static int[] rankSteps = new int[7];
	static {
		rankSteps[1] = 1;
		rankSteps[2] = 2;
		rankSteps[3] = 3;
		rankSteps[4] = 4;
		rankSteps[5] = 5;
		rankSteps[6] = 6;
	}
	public static int[] scoreSteps = new int[10];
	static {
		scoreSteps[1] = 1;
		scoreSteps[2] = 2;
		scoreSteps[3] = 3;
		scoreSteps[4] = 4;
		scoreSteps[5] = 5;
		scoreSteps[6] = 6;
		scoreSteps[7] = 7;
		scoreSteps[8] = 8;
		scoreSteps[9] = 9;

	}
	
	public static int[] bonusSteps = new int[5];
	static {
		bonusSteps[1] = 1;
		bonusSteps[2] = 2;
		bonusSteps[3] = 3;
		bonusSteps[4] = 4;
	}
	

	public static int[] timeSteps = new int[5];
	static {
		timeSteps[1] = 1;
		timeSteps[2] = 2;
		timeSteps[3] = 3;
		timeSteps[4] = 4;
	}
}
