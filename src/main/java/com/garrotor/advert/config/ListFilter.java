package com.garrotor.advert.config;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds filter information from a config string.  Used to filter out information before it is collected.
 */
public abstract class ListFilter {

    private List<String> includes, excludes;
    private boolean enabled;

    /**
     * Leaves enabled false with no lists. SdkConfig uses this when the whole SDK is disabled.
     */
    ListFilter() {

    }

    /**
     * onEnabled runs inside this constructor, before any subclass field initializers or
     * constructor body have run. Overrides must not rely on subclass fields.
     */
    ListFilter(List<String> includes, List<String> excludes) {
        applyFilters(includes, excludes);
        if (enabled) {
            onEnabled();
        }
    }

    public boolean isEnabled() {
        return enabled;
    }

    abstract String getPrefix();

    abstract void onEnabled();

    private void applyFilters(List<String> includes, List<String> excludes) {
        // Only entries starting with this filter's prefix are kept. Lists stay null when nothing
        // matches.
        if (includes != null) {
            for (String include : includes) {
                if (include.startsWith(getPrefix())) {
                    if (this.includes == null) {
                        this.includes = new ArrayList<>();
                    }
                    this.includes.add(include);
                }
            }
        }
        if (excludes != null) {
            for (String exclude : excludes) {
                if (exclude.startsWith(getPrefix())) {
                    if (this.excludes == null) {
                        this.excludes = new ArrayList<>();
                    }
                    this.excludes.add(exclude);
                }
            }
        }

        // The default uses the unfiltered include list, so any include list disables this filter
        // unless a later branch re-enables it. An include match takes precedence over excludes.
        // For example, with prefix "gps", includes ["gps.speed"] gives enabled, and excludes
        // ["gps"] alone gives disabled.
        enabled = includes == null || includes.isEmpty();
        if (this.includes != null && hasMatch(this.includes)) {
            // Always enabled when including
            enabled = true;
        } else if (this.excludes != null && this.excludes.contains(getPrefix())) {
            // Exclude contains exactly the prefix, which disables all
            enabled = false;
        } else if (this.excludes != null && !hasMatch(this.excludes)) {
            // We do have excludes, but no exclude matches this heading/sub-heading.
            enabled = true;
        }
    }

    /**
     * Check if the provided list of "match" Strings contains "this" prefix
     *
     * @param matches List to check for a match
     * @return True if a match is found, false otherwise
     */
    private boolean hasMatch(List<String> matches) {
        if (matches != null) {
            final String prefix = getPrefix();
            for (String include : matches) {
                if (include.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isAllowed(String name) {
        // A name passes if it is explicitly included. Otherwise it is blocked only when it is
        // listed in excludes. Includes do not restrict names missing from them.
        return (includes != null && includes.contains(name)) ||
                excludes == null || !excludes.contains(name);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListFilter that = (ListFilter) o;

        // The prefix is not compared, but the getClass check already separates subclasses.
        if (enabled != that.enabled) return false;
        if (includes != null ? !includes.equals(that.includes) : that.includes != null)
            return false;
        return excludes != null ? excludes.equals(that.excludes) : that.excludes == null;
    }

    @Override
    public int hashCode() {
        int result = includes != null ? includes.hashCode() : 0;
        result = 31 * result + (excludes != null ? excludes.hashCode() : 0);
        result = 31 * result + (enabled ? 1 : 0);
        return result;
    }
}
