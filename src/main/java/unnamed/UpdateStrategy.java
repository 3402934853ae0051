package unnamed;

/**
 * The ways AppListProcessor tries its cached manifest, in order: first the cache while its update
 * period lasts, then one forced refresh.
 */
public enum UpdateStrategy {
    CheckDefaultPeriod,
    ForceUpdate
}
