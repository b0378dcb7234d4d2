/*
 * Shows a login-to-buy screen for one SKU of an app package and hands the user's choices to a host
 * activity. newInstance stores the SKU id and package name as arguments, onCreate reads them and
 * gets the ViewModel, and the view then collects the ViewModel's uiState. An Uninitialized state
 * starts loading, Loading and Error drive the host's progress indicator (Error also shows a
 * toast), and Loaded fills the text and icons. Buy, close and back actions record a stat through
 * the ViewModel, then call the LoginToBuyHost captured in onAttach. Every host call is null-safe,
 * so without a host these calls do nothing.
 */
package gg.ralvolin.billing.service.logintobuy

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import gg.ralvolin.billing.service.databinding.FragmentLoginToBuyBinding
import gg.ralvolin.billing.service.utils.IconUtil
import kotlinx.coroutines.launch
import timber.log.Timber

class LoginToBuyFragment : Fragment() {

    companion object {
        private const val TAG = "LoginToBuyFragment"

        /**
         * Creates new instance of LoginToBuyFragment with required arguments
         */
        @JvmStatic
        fun newInstance(skuId: String, packageName: String): LoginToBuyFragment {
            Timber.tag(TAG).d("newInstance called with skuId: $skuId, packageName: $packageName")
            return LoginToBuyFragment().apply {
                arguments = bundleOf(
                    Args.SKU_ID to skuId,
                    Args.PACKAGE_NAME to packageName
                )
                Timber.tag(TAG).d("Fragment instance created with arguments")
            }
        }
    }

    /**
     * Set only when the attaching context implements LoginToBuyHost, and cleared in onDetach, so
     * it is non-null only while attached to such a host.
     */
    var loginToBuyHost: LoginToBuyHost? = null
    private lateinit var binding: FragmentLoginToBuyBinding
    private lateinit var viewModel: LoginToBuyViewModel

    /**
     * Assigned only in onCreate when arguments exist; without arguments both stay unset, and the
     * first read in the Uninitialized branch or a click handler throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var skuId: String
    private lateinit var packageName: String

    private object Args {
        const val SKU_ID = "ARG_SKU_ID"
        const val PACKAGE_NAME = "ARG_PACKAGE_NAME"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The safe cast yields null instead of throwing when the activity does not implement the
        // interface.
        loginToBuyHost = context as? LoginToBuyHost
        if (loginToBuyHost == null) {
            Timber.tag(TAG).w("Host activity doesn't implement LoginToBuyHost interface")
        } else {
            Timber.tag(TAG).d("Host activity implements LoginToBuyHost interface")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.tag(TAG).d("onCreate called")

        arguments?.let {
            // A missing key becomes an empty string rather than null, so the lateinit fields are
            // still assigned.
            skuId = it.getString(Args.SKU_ID) ?: ""
            packageName = it.getString(Args.PACKAGE_NAME) ?: ""
            Timber.tag(TAG).d("Arguments received - skuId: $skuId, packageName: $packageName")
        } ?: run {
            Timber.tag(TAG).e("No arguments received in onCreate")
        }

        // ViewModelProvider(this) scopes the ViewModel to this fragment, so it outlives view
        // recreation and configuration changes.
        viewModel = ViewModelProvider(this)[LoginToBuyViewModel::class.java]
        Timber.tag(TAG).d("ViewModel initialized")
    }

    override fun onDetach() {
        super.onDetach()
        loginToBuyHost = null
        Timber.tag(TAG).d("Host reference cleared")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Timber.tag(TAG).d("onCreateView called")
        // The fragment manager adds the root to the container itself, so it must not be attached
        // here.
        binding = FragmentLoginToBuyBinding.inflate(inflater, container, false)
        Timber.tag(TAG).d("View binding inflated successfully")
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Timber.tag(TAG).d("onViewCreated called")
        setupObservers()
        setupClickListeners()
        Timber.tag(TAG).d("Observers and click listeners setup completed")

        // Register custom back handling
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                // The callback is enabled at construction and bound to viewLifecycleOwner, so it
                // is removed with the view; while registered it consumes back presses, and closing
                // the screen is left to the host.
                override fun handleOnBackPressed() {
                    Timber.tag(TAG).d("Back button pressed")
                    viewModel.trackLoginToBuyScreenDismissed()
                    loginToBuyHost?.onLoginToBuyDismissed()
                }
            }
        )
    }

    private fun setupObservers() {
        Timber.tag(TAG).d("Setting up observers")
        // The view's lifecycleScope observes StateFlow, so the collector ends with the view
        viewLifecycleOwner.lifecycleScope.launch {
            // Each Loaded state collected calls trackLoginToBuyScreenShown, so that stat fires
            // once per Loaded emission received rather than once per screen.
            viewModel.uiState.collect { state ->
                Timber.tag(TAG).d("UI state changed: ${state.javaClass.simpleName}")
                when (state) {
                    is LoginToBuyUiState.Uninitialized -> {
                        Timber.tag(TAG).d("State Uninitialized - loading view state")
                        // This is the only branch that starts loading, passing the values read in
                        // onCreate.
                        viewModel.loadViewState(skuId, packageName)
                    }

                    is LoginToBuyUiState.Loading -> {
                        Timber.tag(TAG).d("State Loading - showing progress")
                        loginToBuyHost?.showProgress()
                    }

                    is LoginToBuyUiState.Loaded -> {
                        Timber.tag(TAG).d("State Loaded - loading view with data")
                        loadViewState(state)
                        viewModel.trackLoginToBuyScreenShown()
                    }

                    is LoginToBuyUiState.Error -> {
                        // messageResId is a string resource id; progress is hidden first so the
                        // host's indicator from Loading does not stay visible after the failure.
                        val errorMessage = getString(state.messageResId)
                        Timber.tag(TAG).e("State Error - hiding progress and showing error: $errorMessage")
                        loginToBuyHost?.hideProgress()
                        Toast.makeText(requireContext(), errorMessage, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    private fun loadViewState(state: LoginToBuyUiState.Loaded) {
        Timber.tag(TAG).d("loadViewState called with loaded state")
        // Ends the progress shown while in the Loading state.
        loginToBuyHost?.hideProgress()

        Timber.tag(TAG).d("Setting UI text values - skuTitle: ${state.uiState.skuTitle}, " +
                "gameName: ${state.uiState.gameName}, price: ${state.uiState.price}")

        binding.textViewProductName.text = state.uiState.skuTitle
        binding.textViewGameName.text = state.uiState.gameName
        binding.textViewPrice.text = state.uiState.price

        // Set icons with fallback to app icon for package if needed
        val appIcon = IconUtil.getDrawableIconForPackage(packageName, requireActivity())
        val skuIcon = state.uiState.skuIcon
        val gameIcon = state.uiState.gameIcon

        Timber.tag(TAG).d("Setting icons - itemIcon: $skuIcon, gameIcon: $gameIcon")
        // The item image tries skuIcon, then gameIcon, then the app icon; the game image has no
        // second URL. For example, with an empty skuIcon and a non-empty gameIcon, both views load
        // gameIcon.
        setIconForImageView(skuIcon, gameIcon, appIcon, binding.imageViewItemIcon)
        setIconForImageView(gameIcon, null, appIcon, binding.imageViewGameIcon)

        Timber.tag(TAG).d("Icons set successfully")
    }

    private fun setIconForImageView(
        primaryIcon: String?,
        fallbackIcon: String?,
        defaultAppIcon: Drawable?,
        imageView: ImageView
    ) {
        Timber.tag(TAG).d("setIconForImageView called - primaryIcon: $primaryIcon, fallbackIcon: $fallbackIcon")

        when {
            // isNullOrEmpty treats null and an empty string alike, so an empty URL falls through
            // to the next choice.
            !primaryIcon.isNullOrEmpty() -> {
                Timber.tag(TAG).d("Using primary icon: $primaryIcon")
                loadIconIntoImageView(primaryIcon, defaultAppIcon, imageView)
            }
            !fallbackIcon.isNullOrEmpty() -> {
                Timber.tag(TAG).d("Using fallback icon: $fallbackIcon")
                loadIconIntoImageView(fallbackIcon, defaultAppIcon, imageView)
            }
            else -> {
                Timber.tag(TAG).d("Using default app icon")
                imageView.setImageDrawable(defaultAppIcon)
            }
        }
    }

    private fun loadIconIntoImageView(
        icon: String,
        defaultAppIcon: Drawable?,
        imageViewItemIcon: ImageView
    ) {
        Timber.tag(TAG).d("Loading icon into ImageView: $icon")
        try {
            // Placeholder and error are set only when an app icon exists, and the same drawable
            // then covers both the wait and a failed download.
            var creator: RequestCreator = Picasso.get().load(icon)
            if (defaultAppIcon != null) {
                creator = creator.placeholder(defaultAppIcon).error(defaultAppIcon)
            }
            // fit() waits until the view is measured and scales to its bounds, and centerCrop
            // fills those bounds without distortion.
            creator
                .fit()
                .centerCrop()
                .into(imageViewItemIcon)

            Timber.tag(TAG).d("Icon loaded successfully via Picasso")
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Error loading icon via Picasso: ${e.message}")
            imageViewItemIcon.setImageDrawable(defaultAppIcon)
        }
    }

    private fun setupClickListeners() {
        Timber.tag(TAG).d("Setting up click listeners")
        binding.buttonBuyNotLoggedIn.setOnClickListener {
            Timber.tag(TAG).d("Buy button clicked")
            // TAG is passed as the source so the host can tell that the login came from this
            // screen.
            viewModel.trackLoginInitiatedStat()
            loginToBuyHost?.onLoginRequested(packageName, TAG)
        }

        binding.ivClose.setOnClickListener {
            Timber.tag(TAG).d("Close button clicked")
            // The close button and back press run the same two steps: the dismissal stat, then the
            // host callback.
            viewModel.trackLoginToBuyScreenDismissed()
            loginToBuyHost?.onLoginToBuyDismissed()
        }
        Timber.tag(TAG).d("Click listeners setup completed")
    }

    /**
     * These lifecycle overrides only log and add no behaviour beyond the superclass.
     */
    override fun onResume() {
        super.onResume()
        Timber.tag(TAG).d("onResume called")
    }

    override fun onPause() {
        super.onPause()
        Timber.tag(TAG).d("onPause called")
    }

    override fun onDestroy() {
        super.onDestroy()
        Timber.tag(TAG).d("onDestroy called")
    }
}
