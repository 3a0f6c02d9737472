<?php
// Stand-in for the app's server: takes the user's answer on one recording (`data`) of the
// account (`dirname`). With `correct` = NO, the label in `correction` becomes its Correction; with
// YES its Result stands, whatever `correction` holds.
require __DIR__ . '/store.php';

$account = $_POST['dirname'] ?? '';
$records = load_records($account);
foreach ($records as $i => $record) {
    if ($record['FileName'] === ($_POST['data'] ?? '')) {
        if (($_POST['correct'] ?? '') === 'NO') {
            $records[$i]['Correction'] = $_POST['correction'] ?? null;
            save_records($account, $records);
        }
        echo 'OK';
        exit;
    }
}
echo 'No such recording';
