// Stand-in for the uni-app host's container component, the parent the host hands to a component.
package io.dcloud.feature.uniapp.ui.component;

public abstract class AbsVContainer {
}
