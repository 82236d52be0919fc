// Stand-in for a vendor flash API present only on some phones. It is here for javac alone: the build
// writes no class for it, so at run time the app takes its android.hardware.Camera path.
package jp.co.sharp.android.hardware;

public class FlashLight {
	public void setFlashLightOn(int level) {
	}

	public void setFlashLightOff() {
	}
}
