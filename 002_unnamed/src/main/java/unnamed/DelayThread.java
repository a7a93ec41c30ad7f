package unnamed;

public final class DelayThread extends Thread {

	private int delayMillis = 15000;
	
	public DelayThread(int delay) {
		this.delayMillis = 15000;
	}

	public final void run() {
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
