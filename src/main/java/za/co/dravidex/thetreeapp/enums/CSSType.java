package za.co.dravidex.thetreeapp.enums;

/**
 * Where a stylesheet comes from: an assets file or text.
 */
public enum CSSType {
    ASSET,         // CSS file in assets
    TEXT
} // --- end of CSSType
