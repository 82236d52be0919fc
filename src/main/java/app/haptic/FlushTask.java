package app.haptic;

import com.immersion.a.a.c;

public class FlushTask implements Runnable {

	public final c client;
	public static int base=48;
	public static int step=1;
	public static int modulus=2;
	public static int check;

	public FlushTask(final c client) {
		this.client = client;
		// With the start values, (48+1)*48%2 = 2352%2 = 0, which equals check's default of 0. The
		// constructor therefore returns with the statics unchanged.
		if ((base+step)*base%getModulus()!=check)
		{
			base = getFactor();
			check=getFactor();
		}
		else
			while(true)
			{
				switch(1)
				{
				case 0:
					continue;
					case 1:
						return;
				}
			}
	}

public static int getModulus() {
	return 2;
}

public static int getFactor() {
	return 15;
}

	@Override
	public void run() {
		if ((base+step)*base%modulus!=check)
		{
			base=getFactor();
			check=40;
		}
		// This runs whatever the comparison above gives.
		c.k(client);
	}

}
