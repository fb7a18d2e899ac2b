/*
 * Runs the real-time readout from the logger as a TinyMachine state machine driven by string
 * events. Most states send one request on entry through the shared CommunicationInterface. The
 * machine moves on when the matching event name arrives through onEvent: capability, lock, tag,
 * period, channel count, channel SIDs, unlock, count, then repeated bundle reads. Every state
 * except END takes "End" to END, and "TAG Changed" during the count or bundle state restarts at
 * the capability read. It shares static state with other classes: channel_number,
 * CommunicationService.ChannelList and machine, and RealTimeActivity's activity, dialog and chart
 * data.
 */
package logger.iop.com.models;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import de.halfbit.tinymachine.StateHandler;
import de.halfbit.tinymachine.TinyMachine;

import logger.iop.com.activities.RealTimeActivity;
import logger.iop.com.communication.CommunicationInterface;
import logger.iop.com.communication.CommunicationService;
import logger.iop.com.views.WaitingDialog;

public class FSMBundle {
    /**
     * Read only when the SID state is entered, so it must already hold the channel count when
     * "Channel Number Read" fires. Because it is static, every FSMBundle instance shares it.
     */
    public static int channel_number = 0;
    private static final String TAG = FSMBundle.class.getName();
    private static final int STATE_IDLE = 0;
    private static final int STATE_READING_CAPABILITY = 1;
    private static final int STATE_WRITING_LOCK = 2;
    private static final int STATE_READING_TAG = 3;
    private static final int STATE_READING_PERIOD = 4;
    private static final int STATE_READING_CHANNEL_NUMBERS = 5;
    private static final int STATE_READING_CHANNEL_SID = 6;
    private static final int STATE_WRITING_UNLOCK = 7;
    private static final int STATE_READING_COUNT = 8;
    private static final int STATE_READING_BUNDLE = 9;
    private static final int STATE_END = 10;
    private TinyMachine mTinyMachine;

    /**
     * Field initializers run before this body, so cm already exists here even though it is
     * declared below. The count reset and the lock read are sent at construction, before any
     * "Launch FSM" event.
     */
    public FSMBundle() {
        mTinyMachine = new TinyMachine(new TinyHandler(), STATE_IDLE);
        cm.resetRTMCount();
        cm.getRTMLock();
    }

    /**
     * Event names are compared with equals, so they must match exactly, including the spellings
     * "Lock Writen" and "Unlock Writen". A name the current state does not test leaves the state
     * unchanged.
     */
    public void onEvent(String event) {
        Log.i("Event", event);
        mTinyMachine.fireEvent(event);
    }

    public CommunicationInterface cm = new CommunicationInterface();

    /**
     * Replaced by a new main-looper Handler on each bundle poll; END uses the latest one to cancel
     * r.
     */
    public Handler h;
    /**
     * One bundle request. It is posted 400 ms after the bundle state is entered and again after
     * each "Bundle Read", so polling continues only while every reply produces that event.
     */
    public Runnable r = new Runnable() {
        @Override
        public void run() {
            cm.getRTMBundle();
        }
    };

    // Handler types: 0 = entry, 2 = exit, default = event
    public class TinyHandler {
        @StateHandler(state = STATE_IDLE, type = 0)
        public void onEntryStateIDLE() {
            Log.i(TAG, "IDLE state");
        }

        @StateHandler(state = STATE_IDLE, type = 2)
        public void onExitStateIDLE() {
        }

        @StateHandler(state = STATE_IDLE)
        public void onEventStateIDLE(String eventName, TinyMachine machine) {
            if ("Launch FSM".equals(eventName)) {
                machine.transitionTo(STATE_READING_CAPABILITY);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }

        }


        @StateHandler(state = STATE_READING_CAPABILITY, type = 0)
        public void onEntryStateReadCapability() {
            cm.getRTMCapability();
            Log.i(TAG, "Reading RTM CAPABILITY");

        }

        @StateHandler(state = STATE_READING_CAPABILITY, type = 2)
        public void onExitStateReadCapability() {
        }

        @StateHandler(state = STATE_READING_CAPABILITY)
        public void onEventStateReadCapability(String eventName, TinyMachine machine) {
            if ("Capability Read".equals(eventName)) {
                machine.transitionTo(STATE_WRITING_LOCK);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }

        }

        @StateHandler(state = STATE_WRITING_LOCK, type = 0)
        public void onEntryStateWriteLock() {
            // The lock request is sent first, and then the waiting dialog is shown on the UI
            // thread. The dialog is hidden only by an event that arrives in the unlock state.
            cm.setRTMLock();

            // When no RealTimeActivity is registered, this block is skipped and the machine runs
            // without a dialog.
            if(RealTimeActivity.rtmActivity!=null){
                RealTimeActivity.rtmActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FragmentActivity activity = (FragmentActivity) RealTimeActivity.rtmActivity;
                        RealTimeActivity.progressDialog.newInstance();

                        RealTimeActivity.progressDialog.displayWidgetForFixedTime(activity.getSupportFragmentManager(), -1, new WaitingDialog.onTimeOutListener() {
                            @Override
                            public void onTimeout() {

                            }
                        });
                    }
                });
            }
            Log.i(TAG, "Writing Lock");
        }

        @StateHandler(state = STATE_WRITING_LOCK, type = 2)
        public void onExitStateWriteLock() {
        }

        @StateHandler(state = STATE_WRITING_LOCK)
        public void onEventStateWriteLock(String eventName, TinyMachine machine) {
            if ("Lock Writen".equals(eventName)) {
                machine.transitionTo(STATE_READING_TAG);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }

        }

        @StateHandler(state = STATE_READING_TAG, type = 0)
        public void onEntryStateReadTAG() {
            cm.getConfigTAG();
            Log.i(TAG, "Reading TAG");
        }

        @StateHandler(state = STATE_READING_TAG, type = 2)
        public void onExitStateReadTAG() {
        }

        @StateHandler(state = STATE_READING_TAG)
        public void onEventStateReadTAG(String eventName, TinyMachine machine) {
            if ("TAG Read".equals(eventName)) {
                machine.transitionTo(STATE_READING_PERIOD);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }

        }

        @StateHandler(state = STATE_READING_PERIOD, type = 0)
        public void onEntryStateReadPeriod() {
            cm.getRTMperiod();
            Log.i(TAG, "Reading Period");
        }

        @StateHandler(state = STATE_READING_PERIOD, type = 2)
        public void onExitStateReadPeriod() {
        }

        @StateHandler(state = STATE_READING_PERIOD)
        public void onEventStateReadPeriod(String eventName, TinyMachine machine) {
            if ("Period Read".equals(eventName)) {
                machine.transitionTo(STATE_READING_CHANNEL_NUMBERS);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }
        }

        @StateHandler(state = STATE_READING_CHANNEL_NUMBERS, type = 0)
        public void onEntryStateReadChannelNumber() {
            // The list is emptied every time this state is entered, including after a "TAG
            // Changed" restart, so channels from an earlier pass are dropped. The request is sent
            // just before the clear.
            cm.getRTMchannelNumber();
            CommunicationService.ChannelList.clear();
            Log.i(TAG, "Reading Channel Number");
        }

        @StateHandler(state = STATE_READING_CHANNEL_NUMBERS, type = 2)
        public void onExitStateReadChannelNumber() {
        }

        @StateHandler(state = STATE_READING_CHANNEL_NUMBERS)
        public void onEventStateReadChannelNumber(String eventName, TinyMachine machine) {
            if ("Channel Number Read".equals(eventName)) {
                machine.transitionTo(STATE_READING_CHANNEL_SID);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }
        }

        @StateHandler(state = STATE_READING_CHANNEL_SID, type = 0)
        public void onEntryStateReadChannel() {
            // Requests channels by 1-based number: with channel_number 3 it sends
            // getChannelSID(1), (2) and (3). With 0 it sends nothing, and the state then waits for
            // "Channel Informations Read".
            for (int i = 0; i < channel_number; i++) {
                cm.getChannelSID(i + 1);
                Log.i(TAG, "Reading SID channel, index = " + i);
            }
        }

        @StateHandler(state = STATE_READING_CHANNEL_SID, type = 2)
        public void onExitStateReadChannel() {
        }

        @StateHandler(state = STATE_READING_CHANNEL_SID)
        public void onEventStateReadChannel(String eventName, TinyMachine machine) {
            if ("Channel Informations Read".equals(eventName)) {
                machine.transitionTo(STATE_WRITING_UNLOCK);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }
        }


        @StateHandler(state = STATE_WRITING_UNLOCK, type = 0)
        public void onEntryStateWriteUnlock() {
            // Because the unlock comes after the SID reads, the lock written earlier covers the
            // tag, period, channel count and SID reads.
            cm.setRTMUnlock();
            Log.i(TAG, "Writing Unlock");
        }

        @StateHandler(state = STATE_WRITING_UNLOCK, type = 2)
        public void onExitStateWriteUnlock() {
        }

        /**
         * While a RealTimeActivity is registered, the dialog is hidden and chart data cleared on
         * every event in this state, before the name is checked, so "End" and unhandled events
         * clear the charts too.
         */
        @StateHandler(state = STATE_WRITING_UNLOCK)
        public void onEventStateWriteUnlock(String eventName, TinyMachine machine) {
            if (RealTimeActivity.rtmActivity != null) {
            RealTimeActivity.rtmActivity.runOnUiThread(new Runnable() {
                                                           @Override
                                                           public void run() {
                                                               if (RealTimeActivity.progressDialog.getmWaitingDialog() != null) {
                                                                   RealTimeActivity.progressDialog.hideWidget();
                                                               }
                                                               RealTimeActivity.clearChartsData();
                                                           }
                                                       }
            );
            }
            if ("Unlock Writen".equals(eventName)) {
                machine.transitionTo(STATE_READING_COUNT);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }
        }

        @StateHandler(state = STATE_READING_COUNT, type = 0)
        public void onEntryStateReadCount() {
            cm.getRTMCount();
            Log.i(TAG, "Reading Count");
        }

        @StateHandler(state = STATE_READING_COUNT, type = 2)
        public void onExitStateReadCount() {
        }

        /**
         * "TAG Changed" here, and in the bundle state, goes back to the capability read, which
         * repeats the lock, tag, period and channel reads before counting again.
         */
        @StateHandler(state = STATE_READING_COUNT)
        public void onEventStateReadCount(String eventName, TinyMachine machine) {
            if ("Count Read".equals(eventName)) {
                machine.transitionTo(STATE_READING_BUNDLE);
            } else if ("TAG Changed".equals(eventName)) {
                machine.transitionTo(STATE_READING_CAPABILITY);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }
        }

        @StateHandler(state = STATE_READING_BUNDLE, type = 0)
        public void onEntryStateReadBundle() {
            // Each call makes a new Handler on the main looper and stores it in h, so r runs on
            // the main thread 400 ms after this call.
            h = new Handler(Looper.getMainLooper());
            h.postDelayed(r, 400);
            Log.i(TAG, "Reading Bundle");
        }

        @StateHandler(state = STATE_READING_BUNDLE, type = 2)
        public void onExitStateReadBundle() {
        }

        @StateHandler(state = STATE_READING_BUNDLE)
        public void onEventStateReadBundle(String eventName, TinyMachine machine) {
            if ("Bundle Read".equals(eventName)) {
                // Runs the entry handler again without calling transitionTo, so the state stays
                // READING_BUNDLE and the only effect is a new delayed poll.
                onEntryStateReadBundle();
            } else if ("TAG Changed".equals(eventName)) {
                machine.transitionTo(STATE_READING_CAPABILITY);
            } else if ("End".equals(eventName)) {
                machine.transitionTo(STATE_END);
            }
        }

        @StateHandler(state = STATE_END, type = 0)
        public void onEntryStateEnd() {
            // h stays null if the bundle state was never entered, hence the check. Removing r
            // cancels any poll still waiting in h's queue.
            if (h != null) {
                h.removeCallbacks(r);
            }
            // Clears the service's static machine reference. END handles no events, so this
            // instance sends nothing further.
            CommunicationService.machine = null;
            Log.i(TAG, "End of the FSM");

        }

        @StateHandler(state = STATE_END, type = 2)
        public void onExitStateEnd() {
        }

        /**
         * Empty on purpose: END is final for every event, including "End" itself.
         */
        @StateHandler(state = STATE_END)
        public void onEventStateEnd(String eventName, TinyMachine machine) {

        }

    }
}
