package zws.service.property;

/**
 * This class provides an API to access Property(s).
 *
 */
public class PropertySvc {
}
