<?php
// Stand-in for the app's server: answers the recordings of the account (`account`) as a JSON
// array, oldest first, of {FileName, Result, Correction}.
require __DIR__ . '/store.php';

header('Content-Type: application/json');
echo json_encode(load_records($_POST['account'] ?? ''));
