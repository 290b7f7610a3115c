// Stand-in for the uni-app host's component data (attributes and styles), which the host hands to a
// component's constructor.
package io.dcloud.feature.uniapp.ui.action;

public abstract class AbsComponentData {
}
