/*
 * Sleeps for the given milliseconds in its own thread, so isAlive() can serve as a timer.
 */
package unnamed;

public final class DelayThread extends Thread {
	
	private int delayMillis = 15000; //millis
	  
	public DelayThread(int timeMillis){
		this.delayMillis = timeMillis;
	}
	
	public void run(){
		try {
			Thread.sleep(delayMillis);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

}
