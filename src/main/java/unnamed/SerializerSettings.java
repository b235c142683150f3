package unnamed;

import org.simpleframework.xml.strategy.TreeStrategy;

/**
 * How the XPDE objects are bound to XML: simple-xml's default tree binding.
 */
public class SerializerSettings extends TreeStrategy {
}
