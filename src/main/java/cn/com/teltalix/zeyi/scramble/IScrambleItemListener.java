/*
 * Callback that receives a Scramble value through update.
 */
package cn.com.teltalix.zeyi.scramble;

public interface IScrambleItemListener {
	
	void update(Scramble value);
	
}
