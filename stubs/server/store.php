<?php
// Stand-in for the app's server, which can't be had: the storage that save_android.php,
// correction_android.php and test.php share. Each account has a folder under the folder that
// STUB_SERVER_DATA names (a temp folder if unset) with its WAV files and records.json, the
// account's recordings, oldest first.

function account_dir($account) {
    $root = getenv('STUB_SERVER_DATA') ?: sys_get_temp_dir() . '/stub-server';
    return $root . '/' . preg_replace('/[^A-Za-z0-9_-]/', '_', $account);
}

function load_records($account) {
    $file = account_dir($account) . '/records.json';
    return is_file($file) ? json_decode(file_get_contents($file), true) : [];
}

function save_records($account, $records) {
    file_put_contents(account_dir($account) . '/records.json', json_encode($records));
}
