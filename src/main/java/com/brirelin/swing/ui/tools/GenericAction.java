/*
 * GenericAction holds a controller object, a method name and an optional parameter, and performing
 * it calls that method on the controller by reflection. If no parameter is stored, a public
 * no-argument method is looked up; otherwise a public one-argument method whose declared type
 * equals the parameter's runtime class is looked up and called with the parameter. Lookup and
 * invocation failures are logged as warnings instead of thrown. The passed event is not used; a
 * separate static event slot is shared by all instances through setActionEvent and getActionEvent.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.log.LogRegistry;

import java.awt.event.ActionEvent;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.AbstractAction;
import javax.swing.Icon;

/** Generic action invokes a named method of a controller object by reflection.*/
public class GenericAction extends AbstractAction {

    /**
     * actionPerformed calls getClass() on this object, so it must be non-null when the action
     * fires.
     */
    private Object _controller;
    private String _functionName = "";
    /**
     * Null selects a no-argument method; non-null selects a one-argument method and is passed as
     * its argument.
     */
    private Object _param;
    private static ActionEvent actionEvent;

    /** Creates an action for the given controller without a function name.
    @param actionName
    @param aController
    */
    private GenericAction(final String actionName, final Object aController) {
        this(actionName, aController, null);
    }
    
    /** Invokes a function on the controller.
        No parameter are passed to the function.
    @param actionName
    @param controller
    @param funcName
    */
    public GenericAction(final String actionName, final Object controller, final String funcName) {
        this(actionName, controller, funcName, null, null);   
    }

    public GenericAction(final String actionName, final Object controller, final String funcName, final Object param, final Icon icon) {
        // AbstractAction stores the name as NAME and the icon as SMALL_ICON, which the border code
        // reads when building action sets.
        super(actionName, icon);
        _controller = controller;
        _functionName = funcName;
        _param = param;
    }

    /*
     * @see javax.swing.Action#actionPerformed(java.awt.event.ActionEvent)
     */
    public void actionPerformed(ActionEvent ev) {
        Object controller = getController();
				Method function = null;
				Class controllerClass = controller.getClass();

        try {
            if (_param == null)  {
            	Class[] parameterTypes = new Class[0];
							// getMethod finds only public methods, inherited ones included.
							function = controllerClass.getMethod(_functionName, parameterTypes);
						} else {
            	Class[] parameterTypes = new Class[1];
            	// getMethod matches parameter types exactly, so an Integer parameter finds
            	// foo(Integer) but not foo(int) or foo(Number).
            	parameterTypes[0] = _param.getClass();
							function = controllerClass.getMethod(_functionName, parameterTypes);
						}
        } catch (NoSuchMethodException e) {
							LogRegistry.getInstance().warn(getClass(), "NoSuchMethodException: Unable to call method (" + _functionName + ") on objet (" + controller.getClass().getName() + ").");
            // Returning here guarantees function is non-null in the invoke block below.
            return;
        } catch (SecurityException s) {
							LogRegistry.getInstance().warn(getClass(), "SecurityException: Unable to call method (" + _functionName + ") on objet (" + controller.getClass().getName() + ").");
            return;
        }
        try {
	        if (_param == null) {
		        Object[] args = new Object[0];
		        function.invoke(controller, args);
	        } else {
		        Object[] args = new Object[1];
		        args[0] = _param;
		        function.invoke(controller, args);
	        }
        } catch (IllegalAccessException e) {
            LogRegistry.getInstance().warn(getClass(), e.toString() + ": Unable to call method (" + _functionName + ") on objet (" + controller.getClass().getName() + ").");
        } catch (IllegalArgumentException e) {
            LogRegistry.getInstance().warn(getClass(), e.toString() + ": Unable to call method (" +  _functionName + ") on objet (" + controller.getClass().getName() + ").");
        } catch (InvocationTargetException e) {
            // An exception thrown by the called method arrives wrapped in
            // InvocationTargetException and is only logged here.
            LogRegistry.getInstance().warn(getClass(), e.toString() + ": Unable to call method (" +  _functionName + ") on objet (" + controller.getClass().getName() + ").");
        }

    }

    /**
     * @return the shared action event
     */
    public static ActionEvent getActionEvent() {
        return actionEvent;
    }

    /**
     * @return the object the function is invoked on
     */
    protected Object getController() {
        return _controller;
    }

    /**
     * @see javax.swing.AbstractAction#isEnabled()
     */
    public boolean isEnabled() {
        return super.isEnabled();
    }
    
    /**
     * @param newActionEvent
     */
    public static void setActionEvent(ActionEvent newActionEvent) {
        // The field is static, so this value is seen by every GenericAction instance.
        actionEvent = newActionEvent;
    }

}
