/*
 * Shows a paged list of repositories with a retry footer, using AndroidX Paging. initData attaches
 * the adapter, feeds it paging data collected from the view model, and listens to the refresh load
 * state to swap the progress bar and the list and to toast errors.
 */
package com.example.home.ui

import android.widget.Toast
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.paging.ExperimentalPagingApi
import androidx.paging.LoadState
import androidx.recyclerview.widget.LinearLayoutManager
import com.example.common.base.BaseFragment
import com.example.common.widget.FooterAdapter
import com.example.home.R
import com.example.home.adapter.RepoAdapter
import com.example.home.databinding.FragmentHomeExampleBinding
import com.example.home.viewmodel.HomeViewModel
import kotlinx.coroutines.flow.collectLatest
import org.koin.androidx.viewmodel.ext.android.viewModel

//使用 androidX paging 实现上拉加载 布局
@ExperimentalPagingApi
class HomeExampleFragment : BaseFragment<FragmentHomeExampleBinding>() {

    /**
     * Koin supplies this view model lazily, on first access inside initData.
     */
    private val mViewMode: HomeViewModel by viewModel()

    /**
     * The list, the footer's retry and the load-state listener all use this one adapter.
     */
    internal val repoAdapter = RepoAdapter()

    companion object {
        @JvmStatic
        fun newInstance() = HomeExampleFragment()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_home_example
    }

    override fun initData() {

        mBinding?.homeRv?.layoutManager = LinearLayoutManager(context)
        // The footer shows append load state, and its retry callback asks the adapter to rerun the
        // failed load.
        mBinding?.homeRv?.adapter =
            repoAdapter.withLoadStateFooter(FooterAdapter{ repoAdapter.retry() })

        // collectLatest cancels a pending submitData when newer PagingData arrives, so only the
        // latest generation is shown.
        lifecycleScope.launchWhenCreated {
            mViewMode.getPagingData().collectLatest {
                repoAdapter.submitData(it)
            }
        }

        // We also add a [LoadStateListener] to the adapter.
        // It will be called with the current load states whenever it changes.
        repoAdapter.addLoadStateListener { loadState ->
            when (val state = loadState.refresh) { // LoadState of the refresh
                is LoadState.Loading -> {
                    // During a refresh the list is hidden behind the progress bar.
                    mBinding?.progressBar?.isVisible = true
                    mBinding?.homeRv?.isVisible = false
                }
                is LoadState.Error -> {
                    // On error the list stays visible with any earlier items, and a toast shows
                    // the message.
                    mBinding?.progressBar?.isVisible = false
                    mBinding?.homeRv?.isVisible = true
                    Toast.makeText(
                        context, "Load Error: " +
                                "${state.error.message}", Toast.LENGTH_SHORT
                    ).show()
                }
                is LoadState.NotLoading -> {
                    mBinding?.progressBar?.isVisible = false
                    mBinding?.homeRv?.isVisible = true
                }
            }
        }
    }


    override fun onResume() {
        super.onResume()
        lifecycleScope
    }


}
