/*
 * Per-player jetpack state whose flying flag is saved to players.yml and restored on join.
 */
package me.seltatec.Jetpack;

public class JetpackInfo {
	
	boolean isflying;
	boolean isfalling;
	int fallheight;
	
	public JetpackInfo(boolean isflying){
		this.isflying = isflying;
	}
}
