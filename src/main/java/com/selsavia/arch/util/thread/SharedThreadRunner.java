/*
 * Runs, on a daemon thread, the periodic tasks registered with a SharedThread. Each pass locks the
 * SharedThread's process map and runs every task in the running state whose interval has elapsed
 * since its last execution. It then sleeps on a private lock for the SharedThread's minimum
 * interval. stopThread and wakeup notify that same lock, to end the loop or to start the next pass
 * early. Log messages are taken by position from a string table built when the class loads.
 */
package com.selsavia.arch.util.thread;

import java.util.Iterator;

final class SharedThreadRunner extends AbstractPosThread
{
        private boolean running;
        private final SharedThread thread;
        private final Object lock;       
       
        public SharedThreadRunner(SharedThread toProcess) {
                super(strs[6], true);
                this.thread = toProcess;
                this.running = true;
                this.lock = new Object();
                setDaemon(true);
        }

        public void run()
        {
                SharedThread.getLog().debug(strs[1]);      
                while (running) {
					try {
						synchronized (SharedThread.getProcesses(thread)) {
							Iterator tasks = SharedThread.getProcesses(thread).values().iterator();
							while (tasks.hasNext()) {
								SharedThreadTask task = (SharedThreadTask) tasks.next();
								// A task is due once lastExecutionTime plus interval is before the
								// current time. For example, with a last run at 1000 and an
								// interval of 500, it runs on the first pass after the clock
								// passes 1500. New tasks start at 0, so they are due on the first
								// pass.
								if (null != task && task.getStatus() == SharedThreadTask.STATUS_RUNNING 
										&& (task.getLastExecutionTime() + task.getInterval()) < System.currentTimeMillis()) {
									// The time is read before the action runs, so a slow action
									// does not push its next run later by its own duration.
									long now = System.currentTimeMillis();
									task.getObject().performAction();
									task.setLastExecutionTime(now);
								}
								// Gives other threads a chance to run between tasks, though the
								// process map stays locked for the whole pass.
								Thread.yield();
							}
						}
					} catch (Throwable t) {
						// A throw leaves the task loop, so the rest of that pass is skipped. The
						// failing task keeps its old run time and is due again on the next pass.
						SharedThread.getLog().warn(strs[3], t);
					} finally {
						synchronized(lock) {
							// Checking running under the lock means a stop that happened before
							// this point skips the sleep and the loop ends at once.
							if (running) {
								try {
									// Returns after the minimum interval, on a notify from wakeup
									// or stopThread, or spuriously. An interrupt is ignored and
									// the loop re-checks running.
									lock.wait(SharedThread.getMinInterval(thread));
								} catch (InterruptedException e) {
								}
							}
						}
					}
                }
                SharedThread.getLog().debug(strs[2]);      
        }

        public void stopThread()
        {
        		SharedThread.getLog().debug(strs[0]);      
                running = false;
                // Notifying under the lock wakes the runner from its sleep, so it exits without
                // waiting out the full interval.
                synchronized(lock) {
                    lock.notifyAll();
                }
        }
        
        
        public void wakeup() {
			SharedThread.getLog().trace(strs[4]);      
             try {
                 synchronized(lock) {
                     // Wakes the runner early so it starts a new pass over the tasks; if the
                     // runner is not waiting at that moment, the notify has no effect.
                     lock.notify();                                        
                 }
            } catch (Throwable t) {
            	t.printStackTrace(System.out);
            	SharedThread.getLog().error(strs[5], t);
            }
                        
        }

		/**
		 * Table of log messages, read by index in the methods above, built once when the class is
		 * loaded.
		 */
		private static String[] strs=new String[] { decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")), decode(toChars("")) };

		// Single-character strings get an extra XOR before decoding.
  		private static char[] toChars(String s){
  		char[] a=s.toCharArray();
  		if (a.length!=1) return a;
  		a[0]=(char)(a[0]^24);
  		return a;
  		}

		// Decodes an entry of the string table with a rotating XOR key.
		private static String decode(char[] a){
  		int i,l=a.length;
  		char[] s=a;

  		for(i=0, l=a.length; i<l;i++){
  			char c = s[i];
  			
  			char kr = 0;
  			switch(i%5){
  			case 0: kr=(char)24; break;
  			case 1: kr=(char)13; break;
  			case 2: kr=(char)31; break;
  			case 3: kr=(char)122; break;
  			default: kr=(char)24; break;
  			}
  			c=(char)(c^kr);
  			s[i]=c;
  			}
  		String result=new String(s);

		return result.intern();
		}
}
