<?php
// Stand-in for the app's server: stores an uploaded recording (`file`) for the account
// (`dirname`) and answers its label. The real labeller, a cry classifier, can't be had: this one
// labels by the mean loudness of the WAV's 16-bit samples (quiet: Sleepy, middle: Hungry, loud:
// Pain). A file that is no WAV or has no samples gets an answer that is no label.
require __DIR__ . '/store.php';

function label($wav) {
    if (substr($wav, 0, 4) !== 'RIFF' || substr($wav, 8, 4) !== 'WAVE') {
        return null;
    }
    for ($pos = 12; $pos + 8 <= strlen($wav); $pos += 8 + $size) {
        $size = unpack('V', substr($wav, $pos + 4, 4))[1];
        if (substr($wav, $pos, 4) === 'data') {
            $samples = unpack('v*', substr($wav, $pos + 8, $size));
            if (!$samples) {
                return null;
            }
            $sum = 0;
            foreach ($samples as $s) {
                $sum += abs($s >= 32768 ? $s - 65536 : $s);
            }
            $mean = $sum / count($samples);
            return $mean < 2000 ? 'Sleepy' : ($mean < 8000 ? 'Hungry' : 'Pain');
        }
    }
    return null;
}

$account = $_POST['dirname'] ?? '';
$file = $_FILES['file'] ?? null;
$wav = $file && $file['error'] === UPLOAD_ERR_OK ? file_get_contents($file['tmp_name']) : '';
$result = label($wav);
if ($result === null) {
    echo 'Not a recording';
    exit;
}
$name = basename($file['name']);
$dir = account_dir($account);
if (!is_dir($dir)) {
    mkdir($dir, 0777, true);
}
file_put_contents("$dir/$name", $wav);
$records = array_values(array_filter(load_records($account), fn($r) => $r['FileName'] !== $name));
$records[] = ['FileName' => $name, 'Result' => $result, 'Correction' => null];
save_records($account, $records);
echo $result;
