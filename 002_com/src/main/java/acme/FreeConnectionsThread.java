package acme;

import com.zenrano.xcommon.thread.CThread;
import com.zenrano.xcommon.thread.IConstantsThread;
import com.zenrano.xcommon.utils.CTraceUtils;
import com.zenrano.xcommon.utils.CUtils;

import javax.swing.SwingWorker;

/**
 * Thread that frees connections.
 */
public class FreeConnectionsThread extends CThread
implements
AcmeMarker, 
ApiService,
IConstantsThread
{
      /**
       * Polling interval (ms).
       */
      public static int pollIntervalMs = 5000;
      /**
       * Flag that tells us when the thread is finished.
       */
      public volatile boolean finished = false;
      /**
       * The link to the worker execution. Used to stop the thread properly.
       */
      private SwingWorker worker;
      
      /**
       * Final and set once by the constructor.
       */
      final int connectionLimit;
      
      long lastFreeTime = (long)0;      
      
      long lastCheckTime   = (long)0;      
      
      long lastCloseTime   = (long)0;      
      
      /**
       * Constructor.
       */
      public FreeConnectionsThread(int connectionLimit) {
            this.connectionLimit = connectionLimit;
            
            CTraceUtils.trace((short) 3, AppContext.traceLevel, true, "#thread alive  #  ", "constructing free connections thread...");
            // message is inherited from CThread.
            message = "constructing thread...";
      }
      
      /**
       * Stops the thread nicely.
       */
      @Override
      public void stop() {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#thread alive  #  ", "stopping free connections thread...");            
            // start() must run first, since worker is null until then. cancel(false) does not
            // interrupt the worker, which has to notice the cancellation itself.
            worker.cancel(false);
      }
      
      /**
       * Starts the thread nicely.
       */
      @Override
      public void start() {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#thread alive  #  ", "starting free connections thread...");            
            message = "starting freeing connections...";            
            // Each start() replaces the worker, so stop() cancels only the latest one.
            worker = new FreeConnectionsWorker(this);
            worker.execute();
      }

      /**
       * Waits until the thread is finished (can happen if it's already finished)
       */
      public void waitForFinish() {
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#thread alive  #  ", "waiting thread to gently finish..." + finished);                        
            // Volatile, so a write from the worker thread is seen here. The loop polls every 500
            // ms, with no timeout, and returns at once if already finished.
            while(!finished) {
                  System.out.print("#");
                  CUtils.sleep(500);
            }
            CTraceUtils.trace((short) 4, AppContext.traceLevel, true, "#thread alive  #  ", "thread finished!");                                    
      }
       
}
