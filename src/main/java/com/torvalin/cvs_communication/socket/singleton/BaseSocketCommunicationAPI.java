package com.torvalin.cvs_communication.socket.singleton;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.OnLifecycleEvent;

import com.torvalin.cvs_communication.socket.GsonUtils;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import timber.log.Timber;

/**
 * Keeps one pending callback per request id, routes socket responses to it and optionally times
 * the request out.
 */
public abstract class BaseSocketCommunicationAPI<REQUEST_LISTENER_INTERFACE extends BaseSocketCommunicationAPI.RequestListener> {
	/**
	 * Static, so all instances draw from one counter, but uniqueness is only checked against this
	 * instance's pending listeners.
	 */
	private final static AtomicInteger REQUEST_ID_GENERATOR = new AtomicInteger(1);
	private final static Set<Integer> RESERVED_REQUEST_IDS = new HashSet<>(Arrays.asList(7, 77));
	private final SparseArray<CallbackRunnable<REQUEST_LISTENER_INTERFACE>> requestListeners = new SparseArray<>();
	/**
	 * Timeout tasks run on these pool threads, so timeout errors reach listeners off the main
	 * thread.
	 */
	private final ScheduledExecutorService timeoutService = Executors.newScheduledThreadPool(5);

	public abstract class CallbackRunnable<REQUEST_LISTENER extends RequestListener> implements LifecycleObserver {
		protected REQUEST_LISTENER listener;
		protected int requestId;

		protected CallbackRunnable(REQUEST_LISTENER listener, LifecycleOwner lifecycleOwner) {
			this.listener = listener;
			if(lifecycleOwner != null) {
                // Lifecycle observers must be added on the main thread, so registration is posted
                // and happens after the constructor returns.
                final Handler handler = new Handler(Looper.getMainLooper());
                handler.post(() -> lifecycleOwner.getLifecycle().addObserver(CallbackRunnable.this));
            }
		}

		public void setRequestId(int requestId) {
			this.requestId = requestId;
		}

		@SuppressWarnings("WeakerAccess")
		private void consumeMessage(String message) {
			if(!isResponseSuccess(message)) {
				// notify the listener about the error response
				if(listener != null) {
                    listener.onResponseError(requestId, message);
                } else {
                    Timber.d("error response for requestID %s but no listener; %s", requestId, message);
                }
			} else {
				try {
					deliverSuccessResponse(message, listener, requestId);
				} catch(Exception ex) {
					Timber.e(ex);
					if(listener != null) {
						listener.onResponseError(requestId, Log.getStackTraceString(ex));
					}
				}
			}
			// remove the listener from the list
			removeListener(requestId);
		}

		public abstract void deliverSuccessResponse(String message, REQUEST_LISTENER listener, int requestId);

		protected boolean isResponseSuccess(String response) {
			return SocketSingleton.getInstance().isResponseSuccess(response);
		}

		// remove the listener as soon as the lifecycle owner is destroyed
		@SuppressWarnings("unused")
		@OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
		private void onLifecycleOwnerDestroy() {
			// A response arriving after this finds no listener and handleResult returns false.
			// Ids are reused once answered, so only this request's own entry is removed.
			if(requestListeners.get(requestId) == this) {
				removeListener(requestId);
			}
		}
	}

	public interface RequestListener {
		void onResponseError(int requestId, String error);
	}

	@SuppressWarnings("unused")
	public synchronized boolean handleResult(final int messageId, String message) {
		if(requestListeners.get(messageId) != null) {
			// consume the message with the given listener
			getListenerWithId(messageId).consumeMessage(message);
			return true;
		} else {
            return false;
		}
	}

	protected synchronized <T extends CvsSocketRequest> int sendToSocketAsJSON (T request, CallbackRunnable<REQUEST_LISTENER_INTERFACE> callback) {
		// An id already set on the request takes precedence; one is generated only when it is
		// null.
		Integer requestId = request.getMethodId();
		if(requestId == null) {
			requestId = nextRequestID(getRequestIdOffset());
		}
		return sendToSocketAsJSON(requestId, request, callback);
	}

	/**
	 * Returns -1 and sends nothing on a duplicate pending id or null request; the listener gets
	 * onResponseError.
	 */
	protected synchronized <T extends CvsSocketRequest> int sendToSocketAsJSON(int requestId, T request, CallbackRunnable<REQUEST_LISTENER_INTERFACE> callback) {
		String json;
		try {
			if(requestListeners.get(requestId) != null) {
                throw new Exception(String.format("non-unique requestId![%s]", requestId));
            }

			if(request == null) {
                throw new Exception("request is null!");
            }

			// set request id in request obj
			request.setMethodId(requestId);

			if(callback != null) {
				callback.setRequestId(requestId);
			}

			json = GsonUtils.toJson(request);
		} catch(Exception e) {
			Timber.e(e);
			if(callback != null) {
				try {
					if(callback.listener != null) {
						callback.listener.onResponseError(requestId, Log.getStackTraceString(e));
					}
				} catch(Exception notificationException) {
					Timber.e(notificationException);
				}
			}
			return -1;
		}
		// A null timeout from the request means no timeout is scheduled.
		return sendToSocket(requestId, json, callback, request.getTimeout());
	}

	protected synchronized int sendToSocket(int requestId, String request, CallbackRunnable<REQUEST_LISTENER_INTERFACE> callback) {
		return sendToSocket(requestId, request, callback, null);
	}

	/**
	 * The callback is registered before sending so an early response finds it. Without a callback
	 * the response is not handled by this instance.
	 */
	protected synchronized int sendToSocket(int requestId, String request, CallbackRunnable<REQUEST_LISTENER_INTERFACE> callback, Long timeout) {
		if(request == null) {
			Timber.e("request for requestID %s was null", requestId);
			return -1;
		}
		if(callback != null) {
			callback.setRequestId(requestId);
			requestListeners.put(requestId, callback);
		}

		// schedule a timeout for the request
		if(timeout != null && timeout > 0) {
			timeoutService.schedule(() -> {
				try {
					final CallbackRunnable<REQUEST_LISTENER_INTERFACE> pendingCallback = getListenerWithId(requestId);
					// Another callback (the not-found placeholder, or a newer request that reuses the
					// id) means the response already arrived or the listener was removed, so no
					// timeout error is sent.
					if (pendingCallback == callback) {
						Timber.d("request [%s] timed out", requestId);
						removeListener(requestId);
						if (pendingCallback.listener != null) {
							pendingCallback.listener.onResponseError(requestId, "REQUEST_TIMEOUT");
						}
					}
				} catch(Exception e) {
					// any exception is only logged
					Timber.e(e, "failed to notify timeout error");
				}
			}, timeout, TimeUnit.MILLISECONDS);
		}

		SocketSingleton.getInstance().sendToSocket(request);

		return requestId;
	}

	/**
	 * Never returns null; an unknown id yields a placeholder with requestId -1 and no listener.
	 */
	public synchronized CallbackRunnable<REQUEST_LISTENER_INTERFACE> getListenerWithId(final int requestID) {
		final CallbackRunnable<REQUEST_LISTENER_INTERFACE> dummy = new CallbackRunnable<REQUEST_LISTENER_INTERFACE>(null, null) {
			@Override public void deliverSuccessResponse(String msg, REQUEST_LISTENER_INTERFACE listener, int requestID) {
				Timber.d("listener for request id %s not found -> returning dummy listener", requestId);
			}
		};
		dummy.setRequestId(-1);
		return requestListeners.get(requestID, dummy);
	}

	public synchronized void removeListener(int requestID) {
		CallbackRunnable callback = requestListeners.get(requestID);
		if(callback != null) {
			Timber.d("removing listener for requestId [%s]", requestID);
			requestListeners.remove(requestID);
		}
	}

	/**
	 * Drops every pending request of this listener; their later responses or timeouts find
	 * nothing.
	 */
	public synchronized void removeListener(RequestListener listener) {
		if(listener == null) {
			return;
		}

		// iterate backwards so removing an entry does not skip the next one
		for(int i = requestListeners.size() - 1; i >= 0; i--) {
			int key = requestListeners.keyAt(i);
			if(listener.equals(requestListeners.get(key).listener)) {
				requestListeners.remove(key);
			}
		}
	}

	/**
	 * Get the next free request ID for calling the data via socket.
	 *
	 * @param offset an offset which gets added to the returned value
	 *               this can be used to ensure the returned value is within a specific range
	 * @return the next unique request id
	 */
	public synchronized int nextRequestID(int offset) {
		// find unique id that is not reserved
		int requestID;
		// Skips ids pending in this instance and the reserved 7 and 77.
		do {
			requestID = REQUEST_ID_GENERATOR.getAndIncrement();
		} while(requestListeners.get(requestID) != null || RESERVED_REQUEST_IDS.contains(requestID));

		// recreate ID if >= 100
		if(requestID >= 100) {
			REQUEST_ID_GENERATOR.set(1);
			return nextRequestID(offset);
		} else {
			return requestID + offset;
		}
	}

	/**
	 * Get an offset which needs to be added to every requestId.
	 *
	 * @return the offset used for all requestIDs
	 */
	protected int getRequestIdOffset() {
		// Subclasses override this to move their ids into a separate range.
		return 0;
	}
}
