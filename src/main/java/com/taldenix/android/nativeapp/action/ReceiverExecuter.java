package com.taldenix.android.nativeapp.action;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.taldenix.android.nativeapp.commons.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Registers itself on the given context for every action named by the {@link RExecuterAttr}
 * methods of its target, and calls those methods when one of the actions is broadcast. A handler
 * takes either no parameter or (Context, Intent). A null target means this executer itself, so a
 * subclass can hold the handlers. {@link #release()} unregisters it.
 * <p>
 * With a monitor, a method marked without an action handles the action the monitor names after
 * the method, and {@link #checkIntegrentacny(String)} can bind an action to the method the monitor
 * names after it.
 */
public class ReceiverExecuter extends BroadcastReceiver {
	private final Logger logger = Logger.getInstance(getClass());

	private static final String ACTION_PREFIX = "com.taldenix.android.intent.action.";

	private static final IMethodActionConvertor DEFAULT_MONITOR = new IMethodActionConvertor() {
		/**
		 * refreshUserFriendList gives com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST.
		 */
		@Override
		public String transmuteActionFromName(String action) {
			StringBuilder sb = new StringBuilder(ACTION_PREFIX);
			for (int i = 0; i < action.length(); i++) {
				char c = action.charAt(i);
				// No underscore before the first letter, so RefreshList and refreshList both give
				// ..._REFRESH_LIST.
				if (Character.isUpperCase(c) && i > 0) {
					sb.append('_');
				}
				sb.append(Character.toUpperCase(c));
			}
			return sb.toString();
		}

		/**
		 * com.taldenix.android.intent.action.REFRESH_USER_FRIEND_LIST gives refreshUserFriendList.
		 */
		@Override
		public String getActionMethodName(String action) {
			// Without the prefix the whole action is converted, so an action outside the app's
			// namespace can still name a method.
			String name = action.startsWith(ACTION_PREFIX) ? action.substring(ACTION_PREFIX.length()) : action;
			StringBuilder sb = new StringBuilder();
			// Starts false, so the first letter comes out lower case. refreshURL gives
			// REFRESH_U_R_L, which maps back to refreshURL.
			boolean upper = false;
			for (int i = 0; i < name.length(); i++) {
				char c = name.charAt(i);
				if (c == '_') {
					upper = true;
				} else {
					sb.append(upper ? Character.toUpperCase(c) : Character.toLowerCase(c));
					upper = false;
				}
			}
			return sb.toString();
		}
	};

	private final Context context;
	private final Object target;
	private final IMethodActionConvertor monitor;
	/** handler methods by action */
	private final Map<String, List<Method>> handlers = new HashMap<String, List<Method>>();
	private boolean registered = false;

	public static IMethodActionConvertor getDefaultMonitor() {
		return DEFAULT_MONITOR;
	}

	public ReceiverExecuter(Context context, Object target) {
		this(context, target, null);
	}

	public ReceiverExecuter(Context context, Object target, IMethodActionConvertor monitor) {
		this.context = context;
		// The scan below reads this.target, so a null target scans this executer's own class.
		this.target = (target == null) ? this : target;
		this.monitor = monitor;
		// The handlers may be declared by the target's class or by one of its app superclasses.
		for (Class<?> c = this.target.getClass(); c != null && !c.getName().startsWith("android."); c = c
				.getSuperclass()) {
			// Declared methods include private ones; bind makes them callable.
			for (Method method : c.getDeclaredMethods()) {
				RExecuterAttr attr = method.getAnnotation(RExecuterAttr.class);
				if (attr == null) {
					continue;
				}
				for (String action : attr.handleAction()) {
					if (RExecuterAttr.DEF_HANDLE_ACTION_NONE.equals(action)) {
						if (monitor == null) {
							logger.e("no action given for " + method.getName());
							// Without a monitor, such a method is skipped, not bound.
							continue;
						}
						action = monitor.transmuteActionFromName(method.getName());
					}
					// A method with another signature is logged by bind and left unbound.
					bind(action, method);
				}
			}
		}
		// Registers only when some handler was bound; with none it never registers, and release
		// then does nothing.
		register();
	}

	private boolean bind(String action, Method method) {
		Class<?>[] types = method.getParameterTypes();
		// Exact types: a handler declaring (Activity, Intent) or any other subclass of Context is
		// refused.
		if (types.length != 0
				&& !(types.length == 2 && types[0] == Context.class && types[1] == Intent.class)) {
			logger.e(method.getName() + " takes neither () nor (Context, Intent), not bound to " + action);
			return false;
		}
		method.setAccessible(true);
		List<Method> methods = handlers.get(action);
		if (methods == null) {
			methods = new ArrayList<Method>();
			handlers.put(action, methods);
		}
		// A method is bound once per action, even when the annotation lists that action twice.
		if (!methods.contains(method)) {
			methods.add(method);
		}
		return true;
	}

	private void register() {
		// A registered filter cannot be widened, so the old registration is dropped before the new
		// one is made.
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
		if (!handlers.isEmpty()) {
			IntentFilter filter = new IntentFilter();
			for (String action : handlers.keySet()) {
				filter.addAction(action);
			}
			context.registerReceiver(this, filter);
			registered = true;
		}
	}

	/**
	 * Checks that the action has a handler. Without one, and with a monitor, the target's method
	 * the monitor names after the action is bound to it.
	 * 
	 * @return true if the action has a handler
	 */
	public boolean checkIntegrentacny(String action) {
		// A bound action returns at once, without consulting the monitor.
		if (handlers.containsKey(action)) {
			return true;
		}
		if (monitor != null) {
			String name = monitor.getActionMethodName(action);
			for (Class<?> c = target.getClass(); c != null && !c.getName().startsWith("android."); c = c
					.getSuperclass()) {
				for (Method method : c.getDeclaredMethods()) {
					// The first declared method with that name and an accepted signature wins,
					// searching from the target's class upward; it needs no RExecuterAttr.
					if (method.getName().equals(name) && bind(action, method)) {
						// Registers again so the new action reaches onReceive.
						register();
						return true;
					}
				}
			}
		}
		logger.e("no handler for " + action);
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		List<Method> methods = handlers.get(intent.getAction());
		if (methods == null) {
			return;
		}
		// Handlers run in binding order; one that throws stops the rest for this broadcast.
		for (Method method : methods) {
			try {
				if (method.getParameterTypes().length == 0) {
					method.invoke(target);
				} else {
					method.invoke(target, context, intent);
				}
			} catch (InvocationTargetException e) {
				// A handler's own failure is thrown on as if the handler were the receiver.
				Throwable cause = e.getCause();
				// Unwrapped so the handler's own exception type comes through; a checked one is
				// wrapped once in RuntimeException.
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				if (cause instanceof Error) {
					throw (Error) cause;
				}
				throw new RuntimeException(cause);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Unregisters the executer; no handler is called after this.
	 */
	public void release() {
		// Calling it again does nothing, and so does calling it on an executer that never
		// registered.
		if (registered) {
			context.unregisterReceiver(this);
			registered = false;
		}
	}
}
