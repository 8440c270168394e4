package me.seltatec.Jetpack;

public class JetpackInfo {
	
	boolean isflying;
	
	public JetpackInfo(boolean isflying){
		this.isflying = isflying;
	}
}
