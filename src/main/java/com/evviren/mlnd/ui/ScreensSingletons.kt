/*
 * Keeps six ready-made composable lambdas, for an exit dialog's buttons, title and message and for
 * heart and stop icons, as fields of one object, so each use passes the same instance instead of
 * building a new lambda on every recomposition. None captures local state, and each reads its
 * string resource only when composed, so the text follows the current configuration.
 */
package com.evviren.mlnd.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CallEnd
import androidx.compose.material.icons.rounded.Favorite
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.evviren.mlnd.R

/** Cached Compose slot lambdas for the screens (no captures). */
internal object ScreensSingletons {
/**
 * The RowScope receiver fits row-scoped slots such as a button's content; the RoseGold color and
 * SemiBold weight set this label apart from the plain white exitNoLabel.
 */
internal val exitYesLabel: @Composable RowScope.() -> Unit = @Composable {
                    Text(
                        text = stringResource(R.string.exit_yes),
                        color = RoseGold,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
internal val exitNoLabel: @Composable RowScope.() -> Unit = @Composable {
                    Text(
                        text = stringResource(R.string.exit_no),
                        color = Color.White,
                    )
                }
internal val exitTitle: @Composable () -> Unit = @Composable {
            Text(
                text = stringResource(R.string.exit_title),
                color = Color.White,
                fontWeight = FontWeight.Bold,
            )
        }
/**
 * The 0.82 alpha dims the message below the fully white, bold title.
 */
internal val exitMessage: @Composable () -> Unit = @Composable {
            Text(
                text = stringResource(R.string.exit_message),
                color = Color.White.copy(alpha = 0.82f),
            )
        }
/**
 * The localized content description lets accessibility services announce the icon; the heart is
 * 22dp while the stop icon is 20dp.
 */
internal val heartIcon: @Composable () -> Unit = @Composable {
                        Icon(
                            imageVector = Icons.Rounded.Favorite,
                            contentDescription = stringResource(R.string.heart),
                            modifier = Modifier.size(22.dp),
                            tint = RoseGoldSoft,
                        )
                    }
internal val stopIcon: @Composable () -> Unit = @Composable {
            Icon(
                imageVector = Icons.Rounded.CallEnd,
                contentDescription = stringResource(R.string.stop),
                modifier = Modifier.size(20.dp),
                tint = Danger,
            )
        }
}
