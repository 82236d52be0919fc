package app.haptic;

import com.immersion.a.a.c;

public class StartTask implements Runnable {

	public final c client;
	public static int alpha=2;
	public static int counter=1;
	public static int divisor = 2;
	public static int spare;

	public StartTask(final c client) {
		// switch(0) breaks on the first pass, so this loop always exits at once.
		while(true)
		{
			switch(0)
			{
			case 0:
				break;
			case 1:
				continue;
			}
			break;
		}

		// 2*(1+2)%2 = 6%2 = 0 with the start values. Any other result sets both statics to 54.
		switch(alpha*(counter+alpha)%divisor){
		case 0:
			break;
		default:
				alpha = getValue();
				counter=getValue();
		}
	    this.client = client;
	}

	public static int getValue() {
		return 54;
	}

	@Override
	public void run() {
		c.c(client);
	}

}
