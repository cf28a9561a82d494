/*
 * Callback through which ScriptRunner hands each command id and two integer arguments to the game.
 */
package app.script2;

public interface ScriptListener{
	void onCommand(int command,int p1,int p2);
}
