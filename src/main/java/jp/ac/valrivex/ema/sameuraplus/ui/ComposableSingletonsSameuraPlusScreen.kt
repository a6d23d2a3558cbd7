/*
 * Holds the screen's fixed composable lambdas as object fields, so each use gets the same lambda
 * instance. Three are typed RowScope.() -> Unit, which fits Row-scoped content slots such as a
 * Material 3 Button's content. The other one, the updating indicator, takes no receiver and builds
 * its own Row.
 */
package jp.ac.valrivex.ema.sameuraplus.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

internal object ComposableSingletonsSameuraPlusScreen {
  internal val webButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "Web版で詳しく見る",
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium
    )
  }

  internal val updateButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "更新",
      fontWeight = FontWeight.Bold,
      style = MaterialTheme.typography.titleMedium
    )
  }

  /**
   * The spinner and the label share SameuraDesignColors.loadingContent, which is the primary
   * button color, so the progress state stays visually tied to the button it replaces.
   */
  internal val updatingRow: @Composable () -> Unit = {
    Row(
      modifier = Modifier.padding(horizontal = 16.dp, vertical = 11.dp),
      horizontalArrangement = Arrangement.Center,
      verticalAlignment = Alignment.CenterVertically
    ) {
      CircularProgressIndicator(
        modifier = Modifier.height(20.dp),
        color = SameuraDesignColors.loadingContent,
        strokeWidth = 2.dp
      )
      Text(
        text = "更新中…",
        modifier = Modifier.padding(start = 10.dp),
        color = SameuraDesignColors.loadingContent,
        fontWeight = FontWeight.Bold,
        style = MaterialTheme.typography.bodyMedium
      )
    }
  }

  /**
   * Unlike the other labels, this sets no titleMedium style, so it takes whatever text style the
   * surrounding component supplies.
   */
  internal val retryButtonLabel: @Composable RowScope.() -> Unit = {
    Text(
      text = "再試行",
      fontWeight = FontWeight.Bold
    )
  }
}
