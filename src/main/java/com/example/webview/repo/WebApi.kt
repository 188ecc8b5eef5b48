/*
 * Empty interface with no methods, passed into WebRepo as its service.
 */
package com.example.webview.repo

interface WebApi
