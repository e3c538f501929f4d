package zws.handler;

import java.io.Serializable;

import zws.util.RoutedEventBase;

/**
 * A subscriber of the event processor: it is handed each fired event that it
 * handles.
 */
public interface Handler extends Serializable {

    public boolean handles(RoutedEventBase evt);

    public void handle(RoutedEventBase evt) throws Exception;
}
